/*
 * Gives smooth scrolls on a FanLayoutManager a purely horizontal direction, chosen by comparing
 * the target with the adapter position of the first attached child; other managers get a zero
 * vector.
 */
package com.dormelia.salad.core.widgets.scroller

import android.graphics.PointF

import androidx.recyclerview.widget.LinearSmoothScroller

import com.dormelia.salad.core.widgets.manager.FanLayoutManager

/**
 * 基础的平滑滚动类
 */
abstract class BaseSmoothScroller protected constructor() : LinearSmoothScroller(null) {
    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        val layoutManager = layoutManager
        if (layoutManager is FanLayoutManager) {
            if (childCount == 0) {
                return null
            }
            val firstChild = layoutManager.getChildAt(0)
            val firstChildPos = layoutManager.getPosition(checkNotNull(firstChild))
            // Example: first child at position 5 and target 2 give (-1, 0), scrolling left; a
            // target of 5 or more gives (1, 0).
            val direction = if (targetPosition < firstChildPos) -1 else 1
            return PointF(direction.toFloat(), 0f)
        }
        return PointF()
    }
}
