/*
 * Turns player events into clip progress updates for the dialog, logging each event first.
 * Position events are shifted by the start offset, clamped at zero and divided by play speed. Two
 * other codes set the progress to full and to zero. Every update is reported against maxDuration
 * in milliseconds.
 */
package editor.album.clip

import android.os.Bundle
import e.a.a.a.log.AppLog
import com.dormelia.salad.editor.album.widget.VideoClipDialog
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import kotlin.math.max

class VideoPlayerEventListener(private val clipDialog: VideoClipDialog) : OnPlayerEventListener {
    override fun onPlayerEvent(code: Int, bundle: Bundle?) {
        AppLog.debug("VideoClip", "Player event: code->$code bundle->$bundle")
        when (code) {
            -99015 -> {
                AppLog.debug("VideoClip", "开始第一帧渲染")
            }
            // carries the current playback position in ms under "int_arg1"
            -99019 -> {
                // The bundle is assumed non-null for this code; a null bundle throws here.
                var progress = bundle!!.getInt("int_arg1").toFloat()
                // Example: at position 5000 ms with startOffset 2, progress is 3000. Positions
                // before the offset are clamped to 0.
                progress = max(0f, progress - clipDialog.startOffset * 1000)
                // At playSpeed 2, the 3000 from the example above is reported as 1500.
                clipDialog.updateClipProgress(progress / clipDialog.playSpeed, clipDialog.maxDuration * 1000)

            }
            -99016 -> {
                // Sets the progress to its maximum, so the bar shows full.
                clipDialog.updateClipProgress(clipDialog.maxDuration * 1000, clipDialog.maxDuration * 1000)
            }
            -99001 -> {
                // Resets the progress to zero.
                clipDialog.updateClipProgress(0f, clipDialog.maxDuration * 1000)
            }
        }
    }
}
