/*
 * Lays its children out in one row: the first is exactly as wide as the layout and the rest sit
 * past its right edge. The others are revealed by scrolling the layout itself between 0 and
 * menuWidth. A drag is recognised in onInterceptTouchEvent, or in onTouchEvent when no child took
 * the down; the scroll follows the finger, and on release setOpen settles it open or closed. Every
 * real state change is reported to onStateChangeListener through setState.
 */
package com.dormelia.salad.core.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A row whose first child fills the width and whose further children sit after it; a horizontal
 * drag past the slide slop slides them into view (Open), a tap or close() slides them out (Close).
 */
open class SlideLayout(context: Context) : ViewGroup(context) {

    /**
     * Called with the layout, the previous state and the new state.
     */
    var onStateChangeListener: ((SlideLayout, SlideState, SlideState) -> Unit)? = null

    private var state = SlideState.Close
    /**
     * This is 0 until setSlideSlop is called, so any horizontal move larger than the vertical one
     * starts a drag.
     */
    private var slideSlop = 0
    private var downX = 0f
    private var downY = 0f
    private var downScroll = 0
    private var dragging = false

    val isOpen: Boolean get() = state == SlideState.Open

    /** The width of the children after the first one. */
    private val menuWidth: Int
        get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }

    fun setSlideSlop(slop: Int) {
        slideSlop = slop
    }

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    /**
     * Needs at least one child. The layout takes the full width of the spec, whatever its mode,
     * and the first child's height. The other children are capped at that width and forced to that
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val content = getChildAt(0)
        measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
        val height = content.measuredHeight
        for (i in 1 until childCount) {
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
            left += child.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                downScroll = scrollX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                // With a slop of 10, a move of dx -15 and dy 5 starts a drag, but dx -15 and dy 20
                // does not.
                if (!dragging && abs(dx) > slideSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    setState(SlideState.Sliding)
                }
            }
        }
        // Once a drag starts, this returns true, so the child under the finger gets a cancel and
        // the rest of the gesture goes to onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                // Moves reach here without passing onInterceptTouchEvent when no child took the
                // down event, so the drag is started by the same check here.
                if (!dragging) onInterceptTouchEvent(event)
                if (dragging) {
                    // The content follows the finger from the scroll position at down. Starting
                    // from 0, a move of dx -60 scrolls to 60, clamped to the range 0 to menuWidth.
                    scrollTo((downScroll - (event.x - downX)).toInt().coerceIn(0, menuWidth), 0)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Past half the menu width the layout opens, otherwise it closes: with menuWidth
                // 150, a scrollX of 80 is more than 75, so it opens.
                setOpen(scrollX > menuWidth / 2, true)
            }
        }
        return true
    }

    fun close() = setOpen(false, true)

    fun setOpen(open: Boolean, animate: Boolean) {
        val target = if (open) menuWidth else 0
        val end = if (open) SlideState.Open else SlideState.Close
        if (!animate || scrollX == target) {
            scrollTo(target, 0)
            setState(end)
            return
        }
        ValueAnimator.ofInt(scrollX, target).apply {
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
        // The final state is reported when the 200 ms animation starts, not when it ends.
        setState(end)
    }

    private fun setState(newState: SlideState) {
        val previous = state
        // Setting the current state again reports nothing.
        if (previous == newState) return
        state = newState
        onStateChangeListener?.invoke(this, previous, newState)
    }
}
