/*
 * Shows or hides the loading view by posting a LoadingVisibilityRunnable to that view, so the
 * change runs later on the view's UI queue rather than during this call.
 */
package app.home.detail.handlers

import com.dormelia.salad.home.R
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.dormelia.salad.home.widget.VideoLoadingView

class LoadingVisibilityHandler(
    private val activity: HomeDetailActivity
) : (Boolean) -> Unit {

    override fun invoke(show: Boolean) {
        activity.findViewById<VideoLoadingView>(R.id.detailLoading).post(
            LoadingVisibilityRunnable(
                activity,
                show
            )
        )
    }
}
