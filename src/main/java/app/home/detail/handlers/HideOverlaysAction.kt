/*
 * Fades out the video time label, the bottom mask and the content video, which also slides with a
 * translate factor of 3. PlayStatsAction fades the same three views back in.
 */
package app.home.detail.handlers

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.animation.alphaOut
import app.animation.topAlphaOut
import com.dormelia.salad.home.R
import com.dormelia.salad.home.detail.HomeDetailActivity

class HideOverlaysAction(
    private val activity: HomeDetailActivity
) : () -> Unit {

    override fun invoke() {
        activity.apply {
            findViewById<AppCompatTextView>(R.id.videoTime).alphaOut()
            findViewById<View>(R.id.bottomMask).alphaOut()
            findViewById<View>(R.id.contentVideo)!!.topAlphaOut(translateFactor = 3f)
        }
    }
}
