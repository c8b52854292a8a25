/*
 * If the preview's cover image fails to load, the activity's postponed enter transition is still
 * resumed, so the screen does not stay waiting for a cover.
 */
package app.scenery.ui

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.dormelia.salad.sceneryShot.VideoPreviewActivity
import com.bumptech.glide.request.target.Target

class VideoCoverLoadFailListener(
    private val activity: VideoPreviewActivity
) : (GlideException?, Any?, Target<Drawable>?, Boolean) -> Boolean {
    override fun invoke(
        exception: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        activity.startPostponedEnterTransition()
        // Returning false leaves the failure to the image library's normal handling, such as
        // showing an error placeholder.
        return false
    }
}
