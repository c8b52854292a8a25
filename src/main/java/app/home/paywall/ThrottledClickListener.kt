package app.home.paywall

import android.view.View
import com.dormelia.salad.core.R

class ThrottledClickListener(
    interval: Long
) : View.OnClickListener {

    // Only records the click time; the click itself does nothing.
    override fun onClick(view: View) {
        // The last click time is stored as a view tag, so each view keeps its own time.
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        // Clicks within 500 ms of the last recorded one are dropped; the interval argument is not
        // used.
        if (lastClickTime == null || currentTime - lastClickTime > 500L) {
            view.setTag(R.id.last_click_time, currentTime)
        }
    }
}
