package app.scenery.ui

import android.os.Bundle
import com.dormelia.salad.sceneryShot.VideoPreviewActivity
import com.kk.taurus.playerbase.event.OnPlayerEventListener

class VideoPreviewEventListener(
    private val activity: VideoPreviewActivity
) : OnPlayerEventListener {
    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        // Player event after which the activity counts as playing
        if (eventCode == -99015) {
            activity.playing = true
        }
    }
}
