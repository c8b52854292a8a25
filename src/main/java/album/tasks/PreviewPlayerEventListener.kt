/*
 * Passes player events to the preview activity, and one event code sets its videoReady flag.
 */
package album.tasks

import android.os.Bundle
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.dormelia.salad.editor.album.MediaPreviewActivity

/**
 * 播放器事件监听器。
 */
class PreviewPlayerEventListener(private val activity: MediaPreviewActivity) : OnPlayerEventListener {
    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        // 收到事件 -99015 时标记视频已就绪
        if (eventCode == -99015) {
            // Only code -99015 sets the flag, and every other code is ignored. Nothing here sets
            // it back to false.
            activity.videoReady = true
        }
    }
}
