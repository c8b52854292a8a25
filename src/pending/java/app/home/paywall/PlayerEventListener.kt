package app.home.paywall

import android.os.Bundle
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.dormelia.salad.home.R
import com.dormelia.salad.home.dialog.PayWallDialog
import e.r.a.a.d.p_2

class PlayerEventListener(private val payWallDialog: PayWallDialog) : p_2 {
    /**
     * Only the one event code below has an effect; every other code and the bundle are ignored.
     */
    override fun a(eventCode: Int, bundle: Bundle?) {
        // player event after which the video view is made fully visible
        val onEvent = -99015
        when (eventCode) {
            // If the cached player view is missing the lookup yields null and nothing changes.
            onEvent -> {
                (payWallDialog.findCachedViewById(R.id.playerPayWall) as SaladBaseVideoView?)
                    ?.let {
                        it.alpha = 1.0f
                    }
            }
        }
    }
}
