/*
 * Smooth scroller for fan cards that ends with the target view centred horizontally, moving at a
 * fixed time per pixel scaled by screen density.
 */
package com.dormelia.salad.core.widgets.scroller

import android.util.DisplayMetrics
import android.view.View

class FanCardScroller : BaseSmoothScroller() {
    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }

    // Centers the target view horizontally within the layout
    override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
        val manager = layoutManager
        if (manager != null) {
            // Example: a 1000 px layout and a 300 px view add 500 - 150 = 350 px to the
            // start-aligned offset.
            return super.calculateDxToMakeVisible(view, snapPreference) + manager.width / 2 - view.width / 2
        }
        return super.calculateDxToMakeVisible(view, snapPreference)
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // That is 80 ms per inch; at 480 dpi each pixel takes about 0.167 ms, so 1000 px take
        // about 167 ms.
        return 80f / displayMetrics.densityDpi
    }

}
