/*
 * Sizes the video view once the dialog is laid out, then starts playback from the stored start
 * offset. Media at least as wide as it is tall fills the screen width. Taller media is sized from
 * the screen height less the navigation bar. All size arithmetic is integer.
 */
package editor.album.clip

import app.touch.navigationBarHeight
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.VideoClipDialog
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.dormelia.salad.core.utils.DensityUtils

class VideoLayoutRunnable(private val clipDialog: VideoClipDialog) : Runnable {
    override fun run() {
        val NO_VALUE = VideoClipDialog.NO_VALUE
        // Resizing is skipped while the dialog has no activity, but the playback start below is
        // still posted.
        clipDialog.activity?.let {
            val videoView = clipDialog.findCachedViewById(R.id.videoCut) as BaseVideoView
            val params = videoView.layoutParams
            if (clipDialog.media.thumbWidth >= clipDialog.media.thumbHeight) {
                params.width = DensityUtils.screenWidth()
                // Integer math: a 1080-pixel width gives 108000 / 177 = 610 pixels of height.
                params.height = params.width * 100 / 177
            } else {
                val contentHeight =
                    DensityUtils.screenHeight() - it.navigationBarHeight()
                // Example: a content height of 2000 gives a height of 1160 and then a width of
                // 1160 × 56 / 100 = 649.
                params.height = 58 * contentHeight / 100
                params.width = params.height * 56 / 100
            }
            (clipDialog.findCachedViewById(R.id.videoCut) as BaseVideoView).layoutParams = params
        }

        (clipDialog.findCachedViewById(R.id.videoCut) as BaseVideoView).post(object : Runnable {
            // Runs later on the view's message queue, after the new layout params are set, and
            // starts at startOffset seconds converted to milliseconds.
            override fun run() {
                (clipDialog.findCachedViewById(R.id.videoCut) as BaseVideoView).start(
                    (clipDialog.startOffset * 1000).toInt()
                )
            }
        })
    }
}
