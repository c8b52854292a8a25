/*
 * Shares scene screen state: a repository plus two LiveData pairs, where the public mutable holder
 * is written and the read-only alias over the same object is observed.
 */
package com.dormelia.salad.sceneryShot.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dormelia.salad.core.modle.SceneryVideosData

import app.scenery.data.SceneRepository
import ui.common.ViewState

class SceneryShotModel : ViewModel() {

    val sceneCache = SceneRepository()

    val menuState = MutableLiveData<ViewState>()

    val state: LiveData<ViewState> = menuState

    val videosData = MutableLiveData<SceneryVideosData>()

    val videos: LiveData<SceneryVideosData> = videosData
}
