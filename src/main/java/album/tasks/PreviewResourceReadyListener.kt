/*
 * Used as Glide's ready callback, so that the postponed enter transition starts once the preview
 * bitmap exists.
 */
package album.tasks

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.dormelia.salad.editor.album.MediaPreviewActivity

/**
 * 预览资源就绪监听器。
 */
class PreviewResourceReadyListener(private val activity: MediaPreviewActivity) : (Bitmap, Any?, Target<Bitmap>?, DataSource?, Boolean) -> Boolean {
    override fun invoke(
        bitmap: Bitmap,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // 资源就绪时开始被推迟的进入转场动画
        activity.startPostponedEnterTransition()
        // Returning false means the bitmap is not consumed here, and it still reaches the
        // request's target.
        return false
    }
}
