/*
 * Wraps SceneApi for callers. The list call passes straight through, while postSceneShot copies
 * its arguments into a SceneShotRequest, writes those fields into a JSON body by hand and posts
 * it.
 */
package app.scenery.data

import app.config.AppConfig
import com.dormelia.salad.core.modle.ScenePage
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.SceneryVideosData
import com.dormelia.salad.core.network.BaseResp
import com.dormelia.salad.sceneryShot.data.SceneShotRequest
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SceneRepository {

    /**
     * Built once per repository from the shared Retrofit instance in AppConfig.
     */
    private val api = AppConfig.retrofit().create(SceneApi::class.java)

    suspend fun fetchSceneList(): BaseResp<SceneryShot> = api.fetchSceneList()

    suspend fun postSceneShot(
        templateId: String,
        paragraphId: Int,
        sceneGroupId: String,
        frameType: String,
        scenePage: ScenePage
    ): BaseResp<SceneryVideosData> {
        // paragraphId becomes paragraphIndex, and paging comes from scenePage; for example, page 2
        // and size 20 give pageIndex 2 and pageSize 20.
        val request = SceneShotRequest(
            templateId = templateId,
            paragraphIndex = paragraphId,
            sceneGroupId = sceneGroupId,
            frameType = frameType,
            pageIndex = scenePage.page,
            pageSize = scenePage.size
        )
        // The JSON keys are spelled out here, so renaming a SceneShotRequest property does not
        // change the keys that are sent. The body is tagged with AppConfig.jsonMediaType.
        val jSon =
            JSONObject(
                mapOf(
                    "templateId" to request.templateId,
                    "paragraphIndex" to request.paragraphIndex,
                    "sceneGroupId" to request.sceneGroupId,
                    "frameType" to request.frameType,
                    "pageIndex" to request.pageIndex,
                    "pageSize" to request.pageSize
                )
            ).toString().toRequestBody(AppConfig.jsonMediaType)

        return api.postSceneShots(jSon)

    }
}
