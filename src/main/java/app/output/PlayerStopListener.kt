/*
 * On any player error, stops playback and clears the view model's saved-output flag, then has the
 * activity set up playback again.
 */
package app.output

import android.os.Bundle
import com.dormelia.salad.output.OutputActivity
import com.kk.taurus.playerbase.event.OnErrorEventListener
import kotlinx.android.synthetic.main.activity_output.*

class PlayerStopListener(val activity: OutputActivity) : OnErrorEventListener {
    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
        activity.playerOutput.stopPlayback()
        activity.viewModel.hasSavedOutput = false
        activity.initPlay()
    }
}
