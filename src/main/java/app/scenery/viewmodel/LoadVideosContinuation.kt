/*
 * Fetches scene videos on the IO context for the given template, paragraph, scene group, frame
 * type and page. On success it posts the data to videosData and a Loaded state to menuState. On
 * failure it waits 500 ms, then posts a LoadError.
 */
package app.scenery.viewmodel

import app.salad.lib.common.result.ApiResult
import app.scenery.data.PostSceneShotCoroutine
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.ScenePage
import com.dormelia.salad.core.modle.SceneryVideosData
import com.dormelia.salad.sceneryShot.model.SceneryShotModel
import kotlinx.coroutines.delay
import lib.coroutine.withIoContext
import ui.common.ViewState

internal suspend fun SceneryShotModel.loadVideos(
    templateId:String?, paragraphId:Int, sceneGroupId:String?, frameType:String?,
    scenePage: ScenePage?
) {
    var r = withIoContext { PostSceneShotCoroutine(sceneCache, templateId, paragraphId, sceneGroupId, frameType, scenePage) }
    try {
        if (r is ApiResult.Success<*>) {
            (r.data as SceneryVideosData).run {
                videosData.postValue(this)
                menuState.postValue(ViewState.Loaded(this))
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // a failing success handler turns the result into a failure
        r = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
    }
    if (r is ApiResult.Failure) {
        delay(500L)
        menuState.postValue(ViewState.LoadError(r.exception))
    }
}
