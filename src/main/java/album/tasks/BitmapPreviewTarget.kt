/*
 * Shows each bitmap Glide delivers in the preview activity's ivPreview ImageView and removes it
 * again when Glide clears the load.
 */
package album.tasks

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.MediaPreviewActivity

/**
 * 位图预览目标。
 */
class BitmapPreviewTarget(
    private val activity: MediaPreviewActivity,
    width: Int,
    height: Int
) : CustomTarget<Bitmap>(width, height) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bitmap = resource
        activity.findViewById<android.widget.ImageView>(R.id.ivPreview).setImageBitmap(bitmap)
    }

    /**
     * Sets the bitmap to null so the ImageView stops drawing a bitmap that Glide may reuse or
     * recycle after the load is cleared.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        activity.findViewById<android.widget.ImageView>(R.id.ivPreview).setImageBitmap(null)
    }
}
