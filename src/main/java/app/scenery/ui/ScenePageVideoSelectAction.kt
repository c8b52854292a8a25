/*
 * Records the tapped video and its position as pending on the fragment, then asks the select
 * manager to update the current group's choice.
 */
package app.scenery.ui

import android.view.View
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.ScenePageFragment

class ScenePageVideoSelectAction(
    private val fragment: ScenePageFragment
) : (Resource, View, Int) -> Unit {
    override fun invoke(video: Resource, view: View, index: Int) {
        fragment.pendingResource = video
        fragment.pendingIndex = index
        // An already selected video is deselected by passing null; otherwise it becomes the
        // group's choice. selectedGroup must be non-null.
        if (video.isSelected) {
            fragment.selectManagerModel.select(fragment.sceneHost, fragment.selectedGroup!!, null)
        } else {
            fragment.selectManagerModel.select(fragment.sceneHost, fragment.selectedGroup!!, video)
        }
    }
}
