/*
 * Linear layout manager whose smooth scroll moves the target item to the centre of the list rather
 * than to the nearest edge, at an adjustable pace.
 */
package com.dormelia.salad.core.widgets.manager

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollCenterManager(context: Context?, orientation: Int, reverseLayout: Boolean)
    : LinearLayoutManager(context, orientation, reverseLayout) {
    /**
     * Milliseconds per inch: it is divided by densityDpi, so larger values scroll more slowly. It
     * is read on each call, so a change applies to the next scroll.
     */
    var scrollSpeed = 150f
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val centerSmoothScroller = CenterSmoothScroller(recyclerView.context,scrollSpeed)
        centerSmoothScroller.targetPosition = position
        startSmoothScroll(centerSmoothScroller)
    }
    class CenterSmoothScroller(context: Context?,private val speed:Float) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Here child holds the centre of the box and parent the centre of the view. Example:
            // box 0..1000 and view 100..300 give 500 - 200 = 300, which moves the view 300 px to
            // the centre.
            val child = boxStart + (boxEnd - boxStart) / 2
            val parent = viewStart + (viewEnd - viewStart) / 2
            return child - parent
        }
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return speed / displayMetrics.densityDpi
        }
    }
}
