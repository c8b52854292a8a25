/*
 * upload posts the start-make request and then polls the project status. It waits one second
 * between polls and gives up after thirty. Each status body's data object is decoded with the
 * shared Moshi adapter. Progress jumps to 85 once start-make is accepted and to 100 when a plan
 * arrives. The caller gets either the plan or a message, never both.
 */
package app.base.main.editor.render

import app.config.AppConfig
import app.editor.api.ProjectApi
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.dormelia.salad.editor.data.ProjectStartMakeRequest
import kotlinx.coroutines.delay

/**
 * Sends the selection to the project server (start_make), then polls the project's status until
 * the server answers with the movie plan it made, or with the reason it failed.
 */
class PhotoUploader(private val api: ProjectApi = AppConfig.retrofit().create(ProjectApi::class.java)) {

    /** The plan, or null and the server's message. */
    suspend fun upload(
        projectId: String,
        frameType: String,
        photos: List<ProjectStartMakeRequest.Photo>,
        onProgress: (Int) -> Unit,
    ): Pair<MoviePlanResponse?, String?> {
        val made = api.startMake(projectId, ProjectStartMakeRequest(frameType, photos))
        // A refused start-make ends the call at once with the server's msg, before any polling.
        if (!made.isSuccess()) return null to made.msg
        onProgress(85)
        val adapter = AppConfig.moshi.adapter(MoviePlanResponse::class.java)
        repeat(MAX_POLLS) {
            val body = api.fetchStatus(projectId).string()
            // The raw body is parsed with org.json so that only its data object is handed to the
            // adapter, not the wrapper around it. A body without data simply counts as another
            // poll.
            val data = org.json.JSONObject(body).optJSONObject("data")
            if (data != null) {
                val response = adapter.fromJson(data.toString())
                // A plan with no paragraphs yet counts as still in progress. Polling goes on
                // unless failedMsg is set.
                if (response != null && response.moviePlan.paragraphs.isNotEmpty()) {
                    onProgress(100)
                    return response to null
                }
                if (response != null && response.failedMsg.isNotEmpty()) return null to response.failedMsg
            }
            // With 30 polls and 1000 ms between them, the call waits a little over 30 seconds in
            // all before the timeout message below.
            delay(POLL_INTERVAL)
        }
        return null to "no movie plan for $projectId"
    }

    companion object {
        private const val MAX_POLLS = 30
        private const val POLL_INTERVAL = 1000L
    }
}
