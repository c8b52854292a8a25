package album.tasks

import android.os.Bundle
import com.dormelia.salad.editor.album.MediaPreviewActivity

/**
 * 播放器事件监听器。
 */
class PreviewPlayerEventListener(private val activity: MediaPreviewActivity) : e.r.a.a.d.p_2 {
    /**
     * Only event code -99015 is acted on; every other event code is ignored.
     */
    override fun a(eventCode: Int, bundle: Bundle?) {
        // 收到事件 -99015 时标记视频已就绪
        if (eventCode == -99015) {
            activity.videoReady = true
        }
    }
}
