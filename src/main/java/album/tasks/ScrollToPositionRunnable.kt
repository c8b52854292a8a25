/*
 * Smoothly scrolls the fragment's rvMediaList to a given adapter position when run, usually after
 * being posted to a view. It does nothing if the fragment has no view or the position is outside
 * the adapter.
 */
package album.tasks

import com.dormelia.salad.editor.R

/**
 * 滚动到指定位置的 Runnable。
 */
class ScrollToPositionRunnable(
    private val fragment: com.dormelia.salad.editor.album.MediaListFragment,
    private val position: Int,
    private val adapter: com.dormelia.salad.editor.album.Adapter
) : Runnable {
    override fun run() {
        val recyclerView = fragment.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvMediaList)
        // This check guards against a detached fragment and stale positions. For example, with
        // itemCount 10, position 10 fails and no scroll happens.
        if (recyclerView != null && position in 0 until adapter.itemCount) {
            // The safe cast accepts LinearLayoutManager and its subclasses, such as
            // GridLayoutManager. Any other layout manager produces null.
            val layoutManager = (
                fragment.requireView()
                    .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvMediaList)
                    .layoutManager as? androidx.recyclerview.widget.LinearLayoutManager
                    )
            if (layoutManager != null) {
                // The custom centering scroller is used only when a LinearLayoutManager is
                // present.
                val scroller = com.dormelia.salad.core.widgets.manager.ScrollCenterManager.CenterSmoothScroller(fragment.requireContext(), 150f).apply {
                    targetPosition = position
                }
                layoutManager.startSmoothScroll(scroller)
            } else {
                // For other layout managers, the fallback is the RecyclerView's default smooth
                // scroll.
                fragment.requireView()
                    .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvMediaList)
                    .smoothScrollToPosition(position)
            }
        }
    }
}
