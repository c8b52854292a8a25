/*
 * Runnable that copies the given preview width and height, plus the container's current x and y,
 * into the preview view model's thumbnail cache, which buildClips then uses for scaling.
 */
package app.editor.preview

import android.graphics.PointF
import android.util.Size
import android.widget.FrameLayout
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity

class PreviewSizeUpdater(
    private val activity: PreviewEditorActivity,
    private val width: Int,
    private val height: Int,
    private val container: FrameLayout
) : Runnable {
    override fun run() {
        with(activity) {
            with(previewViewModel) {
                clipThumbnailCache.previewSize = Size(width, height)
                clipThumbnailCache.previewPosition = PointF(container.x, container.y)
            }
        }
    }
}
