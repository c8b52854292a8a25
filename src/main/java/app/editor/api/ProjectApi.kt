/*
 * Retrofit service for one project's server steps: uploading a plan, starting the make, and
 * reading its status, with projectId put into each path. Every call is a suspend function, so
 * callers run it from a coroutine.
 */
package app.editor.api

import com.dormelia.salad.core.network.BaseResp
import com.dormelia.salad.editor.data.ProjectStartMakeRequest
import com.dormelia.salad.editor.data.StartMakeResp
import com.dormelia.salad.editor.data.UploadPlanRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ProjectApi {

    @POST("/app/v2/project/{projectId}/upload_plan")
    suspend fun uploadPlan(
        @Path("projectId") projectId: String,
        @Body body: UploadPlanRequest
    ): BaseResp<String>

    @POST("/app/v2/project/{projectId}/start_make")
    suspend fun startMake(
        @Path("projectId") projectId: String,
        @Body body: ProjectStartMakeRequest
    ): BaseResp<StartMakeResp>

    /**
     * The status comes back as a raw OkHttp ResponseBody, so the caller must parse and close it.
     */
    @GET("/app/v2/project/{projectId}/status")
    suspend fun fetchStatus(
        @Path("projectId") projectId: String
    ): ResponseBody
}
