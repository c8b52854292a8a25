package app.scenery.data

import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.modle.ScenePage
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.SceneryVideosData
import e.a.a.i.network.apiCall

/** The scene list: GET /app/v1/scene/list. */
suspend fun FetchSceneListCoroutine(repository: SceneRepository): ApiResult<SceneryShot> =
    apiCall { repository.fetchSceneList() }

/** One page of a scene group's shots for a paragraph: POST /app/v2/scenery_shots. */
suspend fun PostSceneShotCoroutine(
    repository: SceneRepository, templateId: String?, paragraphId: Int, sceneGroupId: String?,
    frameType: String?, scenePage: ScenePage?
): ApiResult<SceneryVideosData> =
    apiCall { repository.postSceneShot(templateId!!, paragraphId, sceneGroupId!!, frameType!!, scenePage!!) }
