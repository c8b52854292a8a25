/*
 * Fetches the scene list on the IO context and passes its scenes to
 * SceneMenuViewModel.selectGroups. On failure it waits 500 ms, then posts a LoadError to
 * menuState.
 */
package app.scenery.viewmodel

import app.salad.lib.common.result.ApiResult
import app.scenery.data.FetchSceneListCoroutine
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.sceneryShot.model.SceneMenuViewModel
import kotlinx.coroutines.delay
import lib.coroutine.withIoContext
import ui.common.ViewState

internal suspend fun SceneMenuViewModel.loadScenes() {
    var r = withIoContext { FetchSceneListCoroutine(sceneCache) }
    try {
        if (r is ApiResult.Success<*>) {
            (r.data as SceneryShot).run {
                SceneMenuViewModel.selectGroups(this@loadScenes, scenes)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // a failing success handler turns the result into a failure
        r = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
    }
    // Catches failures from the fetch and those built in the catch; a success posts nothing here
    // and leaves state to selectGroups.
    if (r is ApiResult.Failure) {
        delay(500L)
        menuState.postValue(ViewState.LoadError(r.exception))
    }
}
