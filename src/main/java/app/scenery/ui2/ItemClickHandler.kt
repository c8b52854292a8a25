/*
 * Click handler for one scene view holder: it looks up the holder's current resource in the
 * adapter data and passes the resource, the clicked view and the position to the adapter's
 * optional click listener.
 */
package app.scenery.ui2

import android.view.View
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.adapter.SceneListAdapter

class ItemClickHandler(
    private val adapter: SceneListAdapter,
    private val holder: SceneListAdapter.SceneViewHolder
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        val adapterPosition = holder.adapterPosition
        // A negative position means the holder is not bound to a row, so the click is dropped
        // instead of indexing data.
        if (adapterPosition < 0) return
        val resource: Resource = adapter.data[adapterPosition]
        adapter.onItemClickListener?.invoke(resource, it, adapterPosition)
    }
}
