/*
 * Gives every item the same fixed offsets on all four sides, so the gap between neighbours is the
 * sum of their facing offsets, such as bottom plus top.
 */
package com.dormelia.salad.sceneryShot.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

fun gapItemDecoration(
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.set(left, top, right, bottom)
    }
}
