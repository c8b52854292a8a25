/*
 * Steers its ancestors' touch interception for each gesture. On down it stops them from
 * intercepting. On the first move past the touch slop, it either lets the nearest ViewPager2 take
 * the drag or keeps the drag for the child, depending on the drag's axis and whether the child can
 * still scroll that way. It never intercepts events itself.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue

/**
 * Wraps a scrollable child that scrolls the same way as an enclosing ViewPager2: while the child
 * can still scroll in the direction of a drag, the pager is kept from taking the gesture.
 */
open class NestedScrollableHost @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var initialX = 0f
    private var initialY = 0f

    /**
     * Found by walking up the parent chain on every touch event. It is null when no ancestor is a
     * ViewPager2, and then nothing is steered.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) v = v.parent as? View
            return v as? ViewPager2
        }

    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // A drag's delta and the scroll direction are opposite: a finger moving right (positive
        // dx) needs the child to scroll toward its start, which is canScrollHorizontally(-1).
        val direction = -delta.sign()
        return when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction) ?: false
            else -> child?.canScrollVertically(direction) ?: false
        }
    }

    private fun Float.sign(): Int = if (this > 0) 1 else if (this < 0) -1 else 0

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val orientation = parentViewPager?.orientation ?: return super.onInterceptTouchEvent(e)
        // nothing to hand over when the child cannot scroll the pager's way at all
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return super.onInterceptTouchEvent(e)
        }
        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialX
            val dy = e.y - initialY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL
            // Movement along the pager's axis counts at half, so only a clearly along-axis drag is
            // treated as one. In a horizontal pager, dx 20 and dy 15 scale to 10 and 15, so the
            // drag counts as across the pager.
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // a drag across the pager's direction: the pager may take it
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // along it: the child keeps it while it can scroll that way
                    parent.requestDisallowInterceptTouchEvent(canChildScroll(orientation, if (isVpHorizontal) dx else dy))
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
