/*
 * Declares two Retrofit suspend endpoints: a GET that returns the scene list, and a POST that
 * sends a body built by the caller and returns shot video data, both wrapped in BaseResp.
 */
package app.scenery.data

import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.SceneryVideosData
import com.dormelia.salad.core.network.BaseResp
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SceneApi {

    @GET("/app/v1/scene/list")
    suspend fun fetchSceneList(): BaseResp<SceneryShot>

    @POST("/app/v2/scenery_shots")
    suspend fun postSceneShots(@Body body: RequestBody): BaseResp<SceneryVideosData>
}
