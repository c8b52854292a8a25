/*
 * Applies a queued loading-state change: it looks the loading view up again at run time, sets it
 * to VISIBLE or GONE from the flag, and then passes the same flag to its show method.
 */
package app.home.detail.handlers

import android.view.View
import com.dormelia.salad.home.R
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.dormelia.salad.home.widget.VideoLoadingView

class LoadingVisibilityRunnable(
    private val activity: HomeDetailActivity,
    private val visible: Boolean
) : Runnable {

    override fun run() {
        with(activity.findViewById<VideoLoadingView>(R.id.detailLoading)) {
            visibility = if (visible) View.VISIBLE else View.GONE
            show(visible)
        }
    }
}
