/*
 * Tracks the open slide rows of a list. openItem closes every other tracked row and adds the new
 * one. closeItem only drops a row from the set and never closes it.
 */
package e.a.a.i.slide

import com.dormelia.salad.core.widgets.SlideLayout

/** Keeps the open slide rows of a list, so that opening one row closes the others. */
class SlideStateTracker {
    /**
     * A set, so opening the same row twice keeps a single entry.
     */
    val layouts = mutableSetOf<SlideLayout>()

    fun openItem(layout: SlideLayout) {
        // The loop runs over a copy, so a close that calls back into closeItem does not change the
        // set while it is being iterated.
        for (other in layouts.toList()) {
            if (other !== layout) other.close()
        }
        layouts.add(layout)
    }

    fun closeItem(layout: SlideLayout) {
        layouts.remove(layout)
    }
}
