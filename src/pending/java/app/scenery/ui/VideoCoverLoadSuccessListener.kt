package app.scenery.ui

import android.graphics.drawable.Drawable
import com.dormelia.salad.sceneryShot.VideoPreviewActivity
import e.h.a.p.a_2
import e.h.a.t.l.h

class VideoCoverLoadSuccessListener(
    private val activity: VideoPreviewActivity
) : (Drawable?, Any?, h<Drawable>?, a_2?, Boolean) -> Boolean {
    override fun invoke(
        drawable: Drawable?,
        model: Any?,
        target: h<Drawable>?,
        dataSource: a_2?,
        isFirstResource: Boolean
    ): Boolean {
        // Resumes the postponed enter transition once the cover is ready. Returning false lets
        // Glide still set the image.
        activity.startPostponedEnterTransition()
        return false
    }
}
