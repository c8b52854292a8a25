/*
 * Lets the music list adapter track its slide rows through the shared slideStateTracker.layouts
 * collection. trackLayout adds a layout when it is attached and removes it when it is detached.
 * closeOthers then closes every tracked layout except the one passed in.
 */
package e.a.a.i.slide

import com.dormelia.salad.core.widgets.SlideLayout
import com.dormelia.salad.music.adapter.BaseMusicListAdapter

class SlideLayoutListener(val adapter: BaseMusicListAdapter) : SlideLayout.Listener {

    /**
     * Returns true only if at least one other layout was closed. Null entries are skipped, and so
     * is the caller's own layout, which is compared by identity.
     */
    override fun closeOthers(layout: SlideLayout): Boolean {
        var closeOthers = false
        val slideLayouts = adapter.slideStateTracker.layouts
        if (slideLayouts.size > 0) {
            for (otherLayout in slideLayouts) {
                if (otherLayout != null && otherLayout !== layout) {
                    otherLayout.close()
                    closeOthers = true
                }
            }
        }
        return closeOthers
    }

    override fun trackLayout(layout: SlideLayout, isAdded: Boolean) {
        if (isAdded) {
            adapter.slideStateTracker.layouts.add(layout)
        } else {
            adapter.slideStateTracker.layouts.remove(layout)
        }
    }

}
