package app.subscribe

import android.os.Bundle
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import e.r.a.a.d.p_2

internal class PlayerEventListener(private val subscribeActivity: SubscribeActivity) :
    p_2 {
    override fun a(
        eventCode: Int, bundle: Bundle?
    ) {
        // Only this event code makes the video visible; every other code is ignored.
        if (eventCode == -99015) {
            val playerVideoView = subscribeActivity
                .findViewById<SaladBaseVideoView>(R.id.playerSubscribe)
            // Setting alpha to 1 reveals the view, which is presumably kept transparent until this
            // event.
            playerVideoView.alpha = 1f
        }
    }

}
