/*
 * Long-click counterpart of ItemClickHandler: it resolves the holder's current resource and asks
 * the adapter's optional long-click listener whether the event was consumed.
 */
package app.scenery.ui2

import android.view.View
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.adapter.SceneListAdapter

class ItemLongClickHandler(
    private val adapter: SceneListAdapter,
    private val holder: SceneListAdapter.SceneViewHolder
) : Function1<View, Boolean> {

    override fun invoke(it: View): Boolean {
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) return false
        val resource: Resource = adapter.data[adapterPosition]
        val x = adapter.onItemLongClickListener?.invoke(resource, it, adapterPosition)
        // With no listener set, the result is false (not handled), which is the same result the
        // negative-position check gives.
        return x ?: false
    }
}
