/*
 * Makes the subscribe video view fully opaque when the player reports event code -99015, and
 * ignores every other event.
 */
package app.subscribe

import android.os.Bundle
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.kk.taurus.playerbase.event.OnPlayerEventListener

internal class PlayerEventListener(private val subscribeActivity: SubscribeActivity) :
    OnPlayerEventListener {
    override fun onPlayerEvent(
        eventCode: Int, bundle: Bundle?
    ) {
        // The view is looked up on each matching event, so only the activity reference is held.
        if (eventCode == -99015) {
            val playerVideoView = subscribeActivity
                .findViewById<SaladBaseVideoView>(R.id.playerSubscribe)
            playerVideoView.alpha = 1f
        }
    }

}
