/*
 * Adds outer padding before the first item and after the last item of a linear list, and splits
 * the spacing evenly between neighbouring items along the chosen axis. In reversed layouts the
 * first item's offset goes on the bottom or right side instead.
 */
package com.dormelia.salad.core.widgets.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * [startOffset] 表示LinearLayoutManager 第一个ItemView头部
 */
class LinearEdgeDecoration(
    val startOffset: Int,
    val endOffset: Int = startOffset,
    val spacing: Int = 0,
    val orientation: Int = RecyclerView.VERTICAL,
    val reverseLayout: Boolean = false
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The base call zeroes outRect, so any side not set below stays 0.
        super.getItemOffsets(outRect, view, parent, state)
        val lm = parent.layoutManager ?: return
        // An item that is being removed can report NO_POSITION, and then it gets no offsets.
        val itemPosition = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
        val itemCount = lm.itemCount
        if (itemPosition != RecyclerView.NO_POSITION && itemCount != 0) {
            if (orientation == RecyclerView.HORIZONTAL) {

                if (itemPosition == 0) {
                    if (!reverseLayout) {
                        outRect.left = startOffset
                        outRect.right = spacing / 2
                    } else {
                        outRect.right = startOffset
                        outRect.left = spacing / 2
                    }
                } else if (itemPosition == itemCount - 1) {
                    if (!reverseLayout) {
                        outRect.right = endOffset
                        outRect.left = spacing / 2
                    } else {
                        outRect.left = endOffset
                        outRect.right = spacing / 2
                    }
                } else {
                    outRect.left = spacing / 2
                    outRect.right = spacing / 2
                }
            } else {
                // Example, vertical, startOffset 16, spacing 10, three items: item 0 gets top 16
                // and bottom 5; item 1 gets 5 and 5; item 2 gets top 5 and bottom endOffset, so
                // neighbouring items end up 10 apart. An odd spacing loses one pixel to integer
                // division.
                if (itemPosition == 0) {
                    if (!reverseLayout) {
                        outRect.top = startOffset
                        outRect.bottom = spacing / 2
                    } else {
                        outRect.bottom = startOffset
                        outRect.top = spacing / 2
                    }
                } else if (itemPosition == itemCount - 1) {
                    if (!reverseLayout) {
                        outRect.bottom = endOffset
                        outRect.top = spacing / 2
                    } else {
                        outRect.top = endOffset
                        outRect.bottom = spacing / 2
                    }
                } else {
                    outRect.top = spacing / 2
                    outRect.bottom = spacing / 2
                }
            }
        }
    }
}
