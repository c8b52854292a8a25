/*
 * Runs when detail playback starts. It fades the time label, bottom mask and content video back
 * in, then records how far the seek bar has advanced and reports a detail_play action.
 */
package app.home.detail.handlers

import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import app.animation.SlideFadeIn
import app.animation.alphaIn
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.home.R
import com.dormelia.salad.home.detail.HomeDetailActivity
import kotlin.math.max

class PlayStatsAction(
    private val activity: HomeDetailActivity
) : () -> Unit {

    override fun invoke() {
        with(activity) {
            findViewById<AppCompatTextView>(R.id.videoTime).alphaIn()
            findViewById<View>(R.id.bottomMask).alphaIn()
            // SlideFadeIn is posted to the content view, so it runs on that view's queue after
            // this call returns, using a factor of 3 and 300 ms.
            findViewById<View>(R.id.contentVideo).run {
                post(
                    SlideFadeIn(
                        this,
                        3f,
                        300L,
                        null,
                        null
                    )
                )
            }
        }
        // Example: progress 37 of max 120 gives 3700 / 120 = 30.83, which is truncated to 30 and
        // then divided to give 0.3, stored as "0.3". The max(…, 1) keeps a max of 0 from dividing
        // by zero.
        val videoProgress = activity.findViewById<SeekBar>(R.id.videoProgress)
        // Played share of the video, rounded down to two decimals
        AdvanceStatisticModel.get().detailPlay =
            (((videoProgress.progress * 100).toFloat() / max(videoProgress.max, 1)).toInt() / 100f).toString()
        AdvanceStatisticModel.get().reportAction("detail_play")
    }
}
