package app.scenery.ui

import android.os.Bundle
import com.dormelia.salad.sceneryShot.VideoPreviewActivity
import e.r.a.a.d.p_2

class VideoPreviewEventListener(
    private val activity: VideoPreviewActivity
) : p_2 {
    override fun a(eventCode: Int, bundle: Bundle?) {
        // Player event after which the activity counts as playing
        if (eventCode == -99015) {
            activity.playing = true
        }
    }
}
