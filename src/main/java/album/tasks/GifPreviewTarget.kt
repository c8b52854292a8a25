/*
 * Shows a Glide-loaded drawable in the preview activity's ivPreview and, when it is a GIF, starts
 * it looping. It keeps that GIF so the clear callback can stop the animation before emptying the
 * view.
 */
package album.tasks

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.MediaPreviewActivity

/**
 * GIF 预览目标。
 */
class GifPreviewTarget(
    private val activity: MediaPreviewActivity,
    width: Int,
    height: Int
) : CustomTarget<Drawable>(width, height) {
    /**
     * Set only when the delivered drawable is a GifDrawable, and reset in onLoadCleared.
     */
    private var gifDrawable: GifDrawable? = null

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val drawable = resource
        // Skips the whole update while the activity is exiting, so gifDrawable is not set and no
        // animation starts.
        if (!activity.exiting) {
            val imageView = activity.findViewById<android.widget.ImageView>(R.id.ivPreview)
            imageView.setImageDrawable(drawable)
            if (drawable is GifDrawable) {
                gifDrawable = drawable
                // Makes the GIF repeat until onLoadCleared stops it, instead of stopping after its
                // encoded loop count.
                drawable.setLoopCount(GifDrawable.LOOP_FOREVER)
                // Marks the drawable visible, with restart requested, before start() runs.
                drawable.setVisible(true, true)
                drawable.start()
            }
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // 停止 GIF 动画并清理
        gifDrawable?.stop()
        // Dropping the reference keeps a later clear from stopping a drawable that Glide has
        // already released.
        gifDrawable = null
        activity.findViewById<android.widget.ImageView>(R.id.ivPreview).setImageDrawable(null)
    }
}
