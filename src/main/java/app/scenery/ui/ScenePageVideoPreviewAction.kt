/*
 * Opens the preview screen for a tapped scene video, moving its cover into the new screen as a
 * shared element, and reports the preview. The clicked view's parent is treated as the row, so the
 * cover must sit in that parent.
 */
package app.scenery.ui

import android.app.ActivityOptions
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import advance.statistic.AdvanceStatistic
import app.net.cdn.CdnUrlSigner
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.R
import com.dormelia.salad.sceneryShot.ScenePageFragment
import com.dormelia.salad.sceneryShot.VideoPreviewActivity

class ScenePageVideoPreviewAction(
    private val fragment: ScenePageFragment
) : (Resource, View, Int) -> Boolean {
    override fun invoke(video: Resource, view: View, index: Int): Boolean {
        // The preview receives a signed form of the video URI, while the cover URI is passed
        // unchanged.
        val signPreviewUrl = CdnUrlSigner.instance.signUrl(video.uri)
        val itemView = view.parent as ViewGroup
        val coverView = itemView.findViewById<ImageView>(R.id.sceneView)
        val coverUri = video.cover

        val activity = fragment.requireActivity()
        // The cover's transitionName is the shared-element key the preview screen must match.
        val options = ActivityOptions.makeSceneTransitionAnimation(
            activity, coverView, coverView.transitionName
        ).toBundle()
        val startIntent = Intent(activity, VideoPreviewActivity::class.java)
        startIntent.putExtra("cover_uri", coverUri)
        startIntent.putExtra("video_uri", signPreviewUrl)
        activity.startActivity(startIntent, options)

        // Reported once the start is requested, tagged with the fragment's project id.
        AdvanceStatistic.instance.reportElementContents("edit_page_preview") {
            put("sub_element_id", fragment.replaceData.projectId)
            put("page", "template_edit_page")
            put("content_id", "salad_video")
        }
        // Returning true marks the click as handled.
        return true
    }
}
