/*
 * Builds the event fields for replacing the slot's content, comparing what it holds now with the
 * newly chosen media or scene. Currently it holds either a picked media URI or a scene group id.
 * The caller's map is filled in place.
 */
package app.scenery.ui

import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.SceneryShotActivity

class MediaReplaceReportAction(
    private val activity: SceneryShotActivity,
    private val media: MediaStoreMedia?,
    private val scene: Resource?
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(map: MutableMap<String, String>) {
        // A non-null content URI means the slot currently holds picked media; otherwise it holds a
        // scene.
        val hasContentUri = activity.replaceData.contentUri != null
        val contentUri = activity.replaceData.contentUri
        // Branches are tried in order, so same-content checks win. With no URI, a scene whose
        // group id matches selectedGroup gives "same_replace", and any other group gives
        // "S2S_replace". If neither media nor scene is given, content_id is empty.
        val sceneGroupId = activity.replaceData.sceneGroupId
        // S = scenery shot, P = picked media: describes what is replaced by what
        val action = if (hasContentUri && media != null && contentUri == media.uri.toString()) {
            "same_replace"
        } else if (!hasContentUri && scene != null && sceneGroupId == activity.selectedGroup?.groupId) {
            "same_replace"
        } else if (!hasContentUri && scene != null) {
            "S2S_replace"
        } else if (!hasContentUri && media != null) {
            "S2P_replace"
        } else if (hasContentUri && scene != null) {
            "P2S_replace"
        } else if (hasContentUri && media != null) {
            "P2P_replace"
        } else {
            ""
        }
        map["sub_element_id"] = activity.replaceData.projectId
        map["page"] = "template_edit_page"
        map["content_id"] = action
        map["action"] = "click"
    }
}
