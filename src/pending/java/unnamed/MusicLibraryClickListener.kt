/*
 * Turns a tab-button click into a MusicLibraryActivity.selectTab call on the activity held in
 * args, choosing IMPORT, MUSICS or EXTRACT from action 0, 1 or 2.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import com.dormelia.salad.music.MusicLibraryActivity
import salad.app.music.tab.MusicLibraryTab

/**
 * Click listener for the tab buttons of [MusicLibraryActivity]; [action] picks the tab to select.
 */
class MusicLibraryClickListener(@JvmField val action: Int, @JvmField val args: Any) : View.OnClickListener {
    /**
     * Any other action throws NullPointerException; args must be a MusicLibraryActivity or the
     * cast fails.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Throws ClassCastException unless the clicked view is a LinearLayout; the result
                // is unused.
                view as LinearLayout
                MusicLibraryActivity.selectTab(this.args as MusicLibraryActivity, MusicLibraryTab.IMPORT)
            }

            1 -> {
                view as LinearLayout
                MusicLibraryActivity.selectTab(this.args as MusicLibraryActivity, MusicLibraryTab.MUSICS)
            }

            2 -> {
                view as LinearLayout
                MusicLibraryActivity.selectTab(this.args as MusicLibraryActivity, MusicLibraryTab.EXTRACT)
            }

            else -> throw NullPointerException()
        }
    }
}
