/*
 * Links the frame strip's scrolling to the clip player. Starting a drag locks the clip, pauses
 * playback and resets the clip progress to zero. Finishing the drag unlocks the clip, stores the
 * new start offset and resumes playback. Progress changes during the drag seek the player.
 */
package editor.album.clip

import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.VideoClipDialog
import com.dormelia.salad.editor.widget.VideoClipView
import com.dormelia.salad.editor.widget.VideoScrollView
import com.kk.taurus.playerbase.widget.BaseVideoView

class VideoClipScrollListener(private val clipDialog: VideoClipDialog) : VideoScrollView.ScrollListener {
    override fun onScrollStart() {
        clipDialog.isClipLocked = true
        (clipDialog.findCachedViewById(R.id.videoCut) as BaseVideoView).pause()
        (clipDialog.findCachedViewById(R.id.videoClipView) as VideoClipView).setProgress(0f)
    }

    override fun onScrollComplete(startFrame: Float) {
        clipDialog.isClipLocked = false
        // Truncates to whole milliseconds and then scales by speed: startFrame 2.3456 gives 2.345,
        // and at playSpeed 2 gives 4.69.
        clipDialog.startOffset = ((startFrame * 1000).toInt() / 1000f) * clipDialog.playSpeed
        (clipDialog.findCachedViewById(R.id.videoCut) as BaseVideoView).start()
    }

    /**
     * Example: progress 1.5 at playSpeed 2 gives 1.5 × 2 × 1000 = 3000, so the player seeks to
     * 3000 ms.
     */
    override fun onProgressChanged(progress: Float) {
        // seconds -> milliseconds
        val newPosition = ((progress * 1000).toInt() / 1000f) * clipDialog.playSpeed * 1000
        (clipDialog.findCachedViewById(R.id.videoCut) as BaseVideoView)
            .seekTo(newPosition.toInt())
    }
}
