/*
 * Player event listener tied to one scene item view. On either of the two event codes checked
 * below, it hides and empties that item's preview container and removes itself from
 * SceneryShotHost's status listeners.
 */
package app.scenery.ui2

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.scenery.player.SceneryShotHost
import com.dormelia.salad.sceneryShot.R
import com.dormelia.salad.sceneryShot.adapter.SceneListAdapter
import com.kk.taurus.playerbase.event.OnPlayerEventListener

class PlayerEventHandler(private val view: SceneListAdapter.SceneryItemView) : OnPlayerEventListener {

    override
    fun onPlayerEvent(eventCode: Int, extras: Bundle?) {
        // playback completed or stopped: drop the preview and stop listening
        if (eventCode == -99016 || eventCode == -99007) {
            view.findViewById<FrameLayout>(R.id.previewContainer).visibility = View.GONE
            // Removing the child views drops any preview that was attached, so the next preview
            // starts from an empty container.
            view.findViewById<FrameLayout>(R.id.previewContainer).removeAllViews()
            // After unregistering, later player events no longer reach this item view.
            SceneryShotHost.getInstance().statusListeners.remove(this)
        }
    }
}
