/*
 * Closes the video preview with the reverse shared-element transition. If playback has started,
 * the last rendered frame is captured into the cover image, so the return animation can show where
 * playback stopped rather than the original cover.
 */
package app.scenery.ui

import android.view.TextureView
import android.view.View
import android.widget.ImageView
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.dormelia.salad.sceneryShot.R
import com.dormelia.salad.sceneryShot.VideoPreviewActivity

class VideoPreviewCloseListener(
    private val activity: VideoPreviewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.playing) {
            activity.findViewById<SaladBaseVideoView>(R.id.videoView).stop()
            // A frame can only be read when the render view is a TextureView; otherwise bitmap is
            // null and the cover is left as it was.
            val bitmap =
                (activity.findViewById<SaladBaseVideoView>(R.id.videoView).getRender()
                    ?.getRenderView() as? TextureView)?.bitmap
            activity.findViewById<SaladBaseVideoView>(R.id.videoView).stopPlayback()
            if (bitmap != null) {
                with(activity.findViewById<SaladBaseVideoView>(R.id.videoView)) {
                    // The video view is hidden before ivCover receives the captured frame.
                    if (visibility != View.GONE) {
                        visibility = View.GONE
                    }
                }
                activity.findViewById<ImageView>(R.id.ivCover).setImageBitmap(bitmap)
            }
            activity.finishAfterTransition()
        } else {
            activity.finishAfterTransition()
        }
    }
}
