/*
 * Holds the state for the scene menu: loading runs in viewModelScope, and selectGroups scans the
 * loaded scenes for the scenes owning primaryGroupId and secondaryGroupId. Set both ids before
 * selectGroups runs, since it reads them during the scan. It publishes a CategoryInfo on
 * resultData and a Loaded state on menuState through postValue, so it may be called off the main
 * thread.
 */
package com.dormelia.salad.sceneryShot.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.scenery.viewmodel.loadScenes
import kotlinx.coroutines.launch

import com.dormelia.salad.core.modle.SceneryShot

import app.scenery.data.SceneRepository
import ui.common.ViewState

class SceneMenuViewModel : ViewModel() {
    val sceneCache = SceneRepository()

    var primaryGroupId = ""

    var secondaryGroupId = ""

    val menuState = MutableLiveData<ViewState>()

    val resultData = MutableLiveData<CategoryInfo>()

    val result: LiveData<CategoryInfo> = resultData


    /** Loads the scene list from the server; the result selects the paragraph's groups. */
    fun loadMenuWithCache() {
        viewModelScope.launch { loadScenes() }
    }

    companion object {
        // Looks up the scenes holding the primary and secondary group ids and publishes the result.
        @JvmStatic
        fun selectGroups(vm: SceneMenuViewModel, scenes: List<SceneryShot.Scene>) {
            // With both ids empty the search is skipped and both pairs stay null.
            var hasPrimary = vm.primaryGroupId.isNotEmpty()
            var hasSecondary = vm.secondaryGroupId.isNotEmpty()
            var first: Pair<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup>? = null
            var second: Pair<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup>? = null
            if (hasPrimary || hasSecondary) {
                for (scene in scenes) {
                    val item = scene.ssGroup
                    if (item != null) {
                        // A scene's own group is assigned without a null check, so a later scene
                        // whose group matches overrides an earlier match.
                        if (item.groupId == vm.primaryGroupId) {
                            first = scene to item
                        }
                        if (item.groupId == vm.secondaryGroupId) {
                            second = scene to item
                        }
                    }

                    // Sub-groups are scanned only while a pair is still missing, and there the
                    // first match wins; the break below leaves only this group loop, not the scene
                    // loop.
                    if (first == null || second == null) {
                        val multiSceneList: List<SceneryShot.Scene.Sub> = scene.subList
                        val groupList = ArrayList<SceneryShot.Scene.Sub.SsGroup>()
                        multiSceneList.forEach { groupList.addAll(it.ssGroups) }


                        for (group in groupList) {
                            if (first == null && group.groupId == vm.primaryGroupId) {
                                first = scene to group
                            }

                            if (second == null && group.groupId == vm.secondaryGroupId) {
                                second = scene to group
                            }
                            if (first != null && second != null) {
                                break
                            }
                        }
                    }
                }
            }
            // Example: primary "a", secondary "b", and one scene whose own group is "a" and whose
            // sub holds "b" gives recommended = that scene with its own group and selected = that
            // scene with the sub-group.
            val result = CategoryInfo(scenes, first, second)
            vm.resultData.postValue(result)
            vm.menuState.postValue(ViewState.Loaded(result))
        }
    }


    /**
     * recommended is the primary match and selected the secondary; either is null when not found.
     */
    class CategoryInfo(
        val scenes: List<SceneryShot.Scene>?,
        val recommended: Pair<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup>?,
        val selected: Pair<SceneryShot.Scene, SceneryShot.Scene.Sub.SsGroup>?
    )
}
