/*
 * Retrofit endpoint that posts an UploadStatus body to the project's status path, with the project
 * id substituted into that path.
 */
package app.output.upload

import com.dormelia.salad.core.modle.UploadStatus
import com.dormelia.salad.core.network.BaseResp
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ProjectApi {
    /**
     * Update the upload status
     */
    @POST("/app/v2/project/{project_id}/update_status")
    suspend fun updateStatus(
        @Path("project_id") projectId: String,
        @Body upload: UploadStatus
    ): BaseResp<Any>
}
