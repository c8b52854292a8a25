/*
 * Runnable that copies a view's current width and height into the adapter's shared sizes array.
 */
package app.scenery.ui2

import android.view.View
import com.dormelia.salad.sceneryShot.adapter.SceneListAdapter

class StoreItemSizeTask(
    private val it: View,
    private val listAdapter: SceneListAdapter
) : Runnable {

    override fun run() {
        // Only the first run that finds sizes null stores a value; later runs leave the existing
        // array untouched.
        if (listAdapter.sizes == null) {
            listAdapter.sizes = intArrayOf(it.width, it.height)
        }
    }
}
