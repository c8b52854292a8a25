/*
 * Fills the event map for a scene replacing the current slot content, with project id and page
 * fields set the same way as the media report.
 */
package app.scenery.ui

import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.SceneryShotActivity

class SceneReplaceReportAction(
    private val activity: SceneryShotActivity,
    private val scene: Resource?
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(map: MutableMap<String, String>) {
        map["sub_element_id"] = activity.replaceData.projectId
        map["page"] = "template_edit_page"
        // content_id is the previous scene group id when the slot held a scene, or "none" when it
        // held picked media.
        map["content_id"] = if (activity.replaceData.contentUri == null) {
            activity.replaceData.sceneGroupId
        } else {
            "none"
        }
        // action is set only when a scene was given, falling back to an empty string without a
        // selected group.
        if (scene != null) {
            map["action"] = activity.selectedGroup?.groupId
                ?: ""
        }
    }
}
