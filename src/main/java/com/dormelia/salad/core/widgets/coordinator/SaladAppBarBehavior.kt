/*
 * Cancels any app bar fling still in progress when a nested pre-scroll arrives, then hands the
 * scroll to the parent behavior. The inherited fling runnable is removed from the child and
 * cleared, and a running scroller is aborted and dropped, so leftover fling motion does not move
 * the bar during the new scroll.
 */
package com.dormelia.salad.core.widgets.coordinator

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class SaladAppBarBehavior(context: Context, attrs: AttributeSet) :
    SaladAppBarLayout.Behavior(context, attrs) {

    /** Set by HomeActivity once a banner is shown; nothing in the tree reads it yet (its use is lost). */
    var keep = false

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        flingRunnable?.let { runnable ->
            child.removeCallbacks(runnable)
            flingRunnable = null
        }
        scroller?.apply {
            // A scroller that has already finished is left in place.
            if(!isFinished){
                abortAnimation()
                scroller = null
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }
}
