package app.output

import android.os.Bundle
import com.dormelia.salad.output.OutputActivity
import e.r.a.a.d.o_2
import kotlinx.android.synthetic.main.activity_output.*

class PlayerStopListener(val activity: OutputActivity) : o_2 {
    // Any player event stops playback, clears the saved flag and restarts play from scratch.
    override fun b(eventCode: Int, bundle: Bundle?) {
        activity.playerOutput.stopPlayback()
        activity.viewModel.hasSavedOutput = false
        activity.initPlay()
    }
}
