package app.account.login

import android.os.Bundle
import com.dormelia.salad.account.R
import com.dormelia.salad.account.dialog.VipDialog
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import app.player.base.core.event.PlayerEventCallback

class VipPlayerListener(private val dialog: VipDialog): PlayerEventCallback {
    override fun onPlayerEvent(event: Int, bundle: Bundle?) {
        when (event) {
            // Reveal the member video view once the player reports this event
            -99015 -> {
                // The view may be absent, in which case nothing is revealed.
                val playerMember = dialog.findCachedViewById(R.id.playerMember) as SaladBaseVideoView?
                playerMember?.alpha = 1f
            }
        }
    }

}
