/*
 * Keeps the current scene, group and video choice for observers, plus an insertion-ordered map of
 * a group per scene and one RecyclerView pool that lists can share.
 */
package com.dormelia.salad.sceneryShot.model

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView

import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.movieplan.Resource

class SelectManagerModel : ViewModel() {

    val selectedGroupSource =
        MutableLiveData<Pair<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup>>()
    val selectedGroup: LiveData<Pair<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup>> =
        selectedGroupSource

    private val selectedVideoSource =
        MutableLiveData<Triple<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup, Resource?>>()
    val selectedVideo: LiveData<Triple<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup, Resource?>> =
        selectedVideoSource

    val groupByScene =
        LinkedHashMap<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup>()

    @MainThread
    fun select(
        scene: SceneryShot.Scene,
        group: SceneryShot.Scene.Sub.SsGroup,
        video: Resource?
    ) {
        // Sets the value synchronously, which LiveData permits only on the main thread, so active
        // observers are notified before select returns.
        selectedVideoSource.value = Triple(scene, group, video)
    }

    val recycledViewPool: RecyclerView.RecycledViewPool by lazy {
        // Built on first access; lets up to 120 recycled views of view type 0 be held.
        RecyclerView.RecycledViewPool().apply { setMaxRecycledViews(0, 120) }
    }
}
