/*
 * Gives custom layouts extension helpers to run inside their onMeasure and onLayout. autoMeasure
 * sizes a child against this group's measured size, layout places the child, and the
 * vertical-centre helpers compute tops. The group's own measured size must be set before
 * autoMeasure or layout use it.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * A ViewGroup whose subclasses measure and place their children by hand: each child is measured
 * from its own layout params (autoMeasure) and placed at a given left/top (layout), optionally
 * from the right edge.
 */
abstract class AViewGroup(context: Context) : ViewGroup(context) {

    /** Layout params with a start offset and the spacing before the child. */
    class SpacedLayoutParams(width: Int, height: Int) : MarginLayoutParams(width, height) {
        var start = 0
        var spacing = 0
    }

    override fun generateDefaultLayoutParams(): LayoutParams = SpacedLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    fun Int.toExactlyMeasureSpec(): Int = MeasureSpec.makeMeasureSpec(this, MeasureSpec.EXACTLY)

    /**
     * A limit of 0 or less gives UNSPECIFIED, which lets the child choose its own size.
     */
    private fun Int.toAtMostMeasureSpec(): Int =
        if (this > 0) MeasureSpec.makeMeasureSpec(this, MeasureSpec.AT_MOST) else MeasureSpec.UNSPECIFIED

    /** Measures the child from its params: exact sizes stay, wrap and match take this view's size as the limit. */
    fun View.autoMeasure() {
        val params = layoutParams ?: generateDefaultLayoutParams()
        fun spec(size: Int, available: Int) = when (size) {
            LayoutParams.MATCH_PARENT -> available.toExactlyMeasureSpec()
            LayoutParams.WRAP_CONTENT -> available.toAtMostMeasureSpec()
            else -> size.toExactlyMeasureSpec()
        }
        // For example, in a group measured 1080 wide, a width of MATCH_PARENT gives EXACTLY 1080
        // and WRAP_CONTENT gives AT_MOST 1080.
        measure(spec(params.width, this@AViewGroup.measuredWidth), spec(params.height, this@AViewGroup.measuredHeight))
    }

    /** Places the child at x, y with its measured size; from the right edge when fromRight. */
    fun View.layout(x: Int, y: Int, fromRight: Boolean = false) {
        // This mirrors x from the right edge: a group width of 1080, x of 32 and child width of
        // 100 give left 948.
        val left = if (fromRight) this@AViewGroup.measuredWidth - x - measuredWidth else x
        layout(left, y, left + measuredWidth, y + measuredHeight)
    }

    /** The top that centres this child vertically in parent. */
    fun View.toVerticalCenter(parent: View): Int = (parent.measuredHeight - measuredHeight) / 2

    /** The top that centres this child vertically on an already placed view. */
    fun View.toVerticalCenterBase(base: View): Int = base.top + (base.measuredHeight - measuredHeight) / 2
}
