/*
 * Builds ProjectApi from the app's shared Retrofit instance and wraps each status call in
 * DensityUtils.safeApiCall.
 */
package app.output.upload

import app.config.AppConfig
import com.dormelia.salad.core.modle.UploadStatus
import com.dormelia.salad.core.utils.DensityUtils

class ProjectRepository {
    val api: ProjectApi = AppConfig.retrofit().create(ProjectApi::class.java)

    suspend fun updateStatus(projectId: String, uploadStatus: UploadStatus) =
        DensityUtils.safeApiCall { api.updateStatus(projectId, uploadStatus) }
}
