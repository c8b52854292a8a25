/*
 * Trims the detail tag row back to its first two child views and removes every view after them;
 * with five children, three are removed starting at index 2.
 */
package app.home.detail.handlers

import android.widget.LinearLayout
import com.dormelia.salad.home.R
import com.dormelia.salad.home.detail.HomeDetailActivity

class ClearDetailTagsAction(
    private val activity: HomeDetailActivity
) : () -> Unit {

    override fun invoke() {
        val container = activity.findViewById<LinearLayout>(R.id.detailTagsWrap)
        if (container.childCount > 2) {
            container.removeViews(2, container.childCount - 2)
        }
    }
}
