/*
 * Used as the Glide failure callback, so that the preview's postponed enter transition still
 * starts when the image cannot load.
 */
package album.tasks

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.dormelia.salad.editor.album.MediaPreviewActivity

/**
 * 加载失败监听器。
 */
class PreviewLoadFailedListener(private val activity: MediaPreviewActivity) : (GlideException?, Any?, Target<Bitmap>?, Boolean) -> Boolean {
    override fun invoke(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        // 加载失败时也开始进入转场动画
        activity.startPostponedEnterTransition()
        // Returning false leaves failure handling to the caller, and the only effect here is
        // starting the transition.
        return false
    }
}
