/*
 * Listens to player events for a VipDialog and makes the member video view fully opaque when event
 * -99015 arrives. Every other event is ignored.
 */
package app.account.login

import android.os.Bundle
import com.dormelia.salad.account.R
import com.dormelia.salad.account.dialog.VipDialog
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.kk.taurus.playerbase.event.OnPlayerEventListener

class VipPlayerListener(private val dialog: VipDialog): OnPlayerEventListener {
    override fun onPlayerEvent(event: Int, bundle: Bundle?) {
        when (event) {
            // Reveal the member video view once the player reports this event
            -99015 -> {
                // Does nothing if the dialog has no view yet or that view has no playerMember.
                val playerMember = dialog.view?.findViewById<SaladBaseVideoView>(R.id.playerMember)
                playerMember?.alpha = 1f
            }
        }
    }

}
