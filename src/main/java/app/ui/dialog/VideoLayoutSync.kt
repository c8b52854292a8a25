/*
 * Refits the layout params of the video view and the preview image. After layout, it plays the
 * dialog's media and binds the location buttons.
 */
package app.ui.dialog

import android.widget.ImageView
import com.dormelia.salad.core.R
import com.dormelia.salad.core.dialog.MediaDialog
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.widget.BaseVideoView

class VideoLayoutSync(private val dialog: MediaDialog) : Runnable {
    override fun run() {
        val videoView = dialog.findViewById<BaseVideoView>(R.id.videoView)
        val videoLayoutParams = dialog.findViewById<BaseVideoView>(R.id.videoView).layoutParams
        MediaDialog.run { dialog.fitLayoutParams(videoLayoutParams) }
        // Setting layoutParams again triggers a relayout with the fitted values, and the same is
        // done for the preview image below.
        videoView.layoutParams = videoLayoutParams
        val previewImg = dialog.findViewById<ImageView>(R.id.mediaPreviewImg)
        val previewLayoutParams = dialog.findViewById<ImageView>(R.id.mediaPreviewImg).layoutParams
        MediaDialog.run { dialog.fitLayoutParams(previewLayoutParams) }
        previewImg.layoutParams = previewLayoutParams
        // Posted so that playback starts after the new layout is applied. The data source takes
        // the media URI as a string.
        dialog.findViewById<BaseVideoView>(R.id.videoView).post {
            val videoView = dialog.findViewById<BaseVideoView>(R.id.videoView)
            val media = dialog.media
                videoView.setDataSource(DataSource(media.uri.toString()))
            dialog.findViewById<BaseVideoView>(R.id.videoView).start()
            MediaDialog.run { dialog.bindLocationButtons() }
        }
    }
}
