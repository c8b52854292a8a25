/*
 * A RecyclerView that settles, for each touch gesture, whether its parent may take the touch. On
 * ACTION_DOWN it stores the start point and blocks the parent. On each move it unblocks the parent
 * only when the drag from that stored point stays close to horizontal.
 */
package com.dormelia.salad.sceneryShot.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class ScenesRecyclerView : RecyclerView {

    private var initialX = 0f
    private var initialY = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Lets the parent take over gestures that move mostly horizontally (under 20 degrees).
    private fun handleInterceptTouchEvent(e: MotionEvent) {
        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            // Angle from horizontal: dx 100 and dy 30 give atan(0.3), about 16.7 degrees, so the
            // parent may intercept. When dx is 0 the quotient is infinite and gives 90 degrees;
            // when both are 0 it is NaN, the comparison fails, and the parent stays blocked.
            val angle = Math.toDegrees(
                kotlin.math.atan(
                    kotlin.math.abs(e.y - initialY).toDouble() / kotlin.math.abs(
                        e.x - initialX
                    )
                )
            )
            if (angle < 20) {
                parent.requestDisallowInterceptTouchEvent(false)
            } else {
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        // The list's own interception still runs, so it can scroll while the parent is blocked.
        return super.onInterceptTouchEvent(e)
    }
}
