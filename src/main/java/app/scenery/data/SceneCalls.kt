package app.scenery.data

import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.modle.ScenePage
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.SceneryVideosData
import com.dormelia.salad.core.network.BaseResp

/** Runs one scene call: the data of an answer with code 200, else the error that ended it. */
private suspend fun <T> sceneCall(block: suspend () -> BaseResp<T>): ApiResult<T> = try {
    ApiResult.Success(block().unwrap())
} catch (e: kotlin.coroutines.cancellation.CancellationException) {
    throw e
} catch (e: Exception) {
    ApiResult.Failure(e)
}

/** The scene list: GET /app/v1/scene/list. */
suspend fun FetchSceneListCoroutine(repository: SceneRepository): ApiResult<SceneryShot> =
    sceneCall { repository.fetchSceneList() }

/** One page of a scene group's shots for a paragraph: POST /app/v2/scenery_shots. */
suspend fun PostSceneShotCoroutine(
    repository: SceneRepository, templateId: String?, paragraphId: Int, sceneGroupId: String?,
    frameType: String?, scenePage: ScenePage?
): ApiResult<SceneryVideosData> =
    sceneCall { repository.postSceneShot(templateId!!, paragraphId, sceneGroupId!!, frameType!!, scenePage!!) }
