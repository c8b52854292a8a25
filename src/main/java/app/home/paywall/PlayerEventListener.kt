/*
 * Listens to player events on the paywall and reacts to a single event code by making the paywall
 * video view fully opaque. Every other event code is ignored.
 */
package app.home.paywall

import android.os.Bundle
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.dormelia.salad.home.R
import com.dormelia.salad.home.dialog.PayWallDialog
import com.kk.taurus.playerbase.event.OnPlayerEventListener

class PlayerEventListener(private val payWallDialog: PayWallDialog) : OnPlayerEventListener {
    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        // player event after which the video view is made fully visible
        val onEvent = -99015
        when (eventCode) {
            onEvent -> {
                // The null checks skip the change when the dialog has no view yet or the layout
                // has no player view.
                payWallDialog.view?.findViewById<SaladBaseVideoView>(R.id.playerPayWall)
                    ?.let {
                        it.alpha = 1.0f
                    }
            }
        }
    }
}
