/*
 * Once the preview's cover image is ready, resumes the activity's postponed enter transition, so
 * the shared-element animation runs with the cover in place.
 */
package app.scenery.ui

import android.graphics.drawable.Drawable
import com.dormelia.salad.sceneryShot.VideoPreviewActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target

class VideoCoverLoadSuccessListener(
    private val activity: VideoPreviewActivity
) : (Drawable?, Any?, Target<Drawable>?, DataSource?, Boolean) -> Boolean {
    override fun invoke(
        drawable: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        activity.startPostponedEnterTransition()
        // Returning false lets the image library still set the drawable on its target.
        return false
    }
}
