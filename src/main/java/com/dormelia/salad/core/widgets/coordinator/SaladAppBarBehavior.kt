package com.dormelia.salad.core.widgets.coordinator

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

class SaladAppBarBehavior(context: Context, attrs: AttributeSet) :
    SaladAppBarLayout.Behavior(context, attrs) {

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: SaladAppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // A new drag cancels any pending fling, so the leftover fling does not keep moving the app
        // bar against the finger.
        flingRunnable?.let { runnable ->
            child.removeCallbacks(runnable)
            flingRunnable = null
        }
        scroller?.apply {
            // The scroller is cleared only if it was still running; a finished scroller is kept.
            if(!isFinished){
                abortAnimation()
                scroller = null
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }
}
