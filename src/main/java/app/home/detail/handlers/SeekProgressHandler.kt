/*
 * Stores the seek progress in the view model before telling the activity to update to the given
 * position; playback completion later reuses that stored value.
 */
package app.home.detail.handlers

import com.dormelia.salad.home.detail.HomeDetailActivity

class SeekProgressHandler(
    private val activity: HomeDetailActivity
) : (Int, Int) -> Unit {

    override fun invoke(position: Int, progress: Int) {
        activity.homeViewModel.progress = progress
        activity.updateProgress(position)
    }
}
