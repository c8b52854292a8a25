/*
 * A NestedScrollView whose own touch handling can be switched off at runtime through canScroll;
 * scrolling starts out enabled.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class SaladScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var mCanScroll = true


    fun canScroll(status: Boolean) {
        mCanScroll = status
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (mCanScroll) {
            return super.onTouchEvent(ev)
        } else {
            // Reports the event as consumed without passing it to NestedScrollView, so touches
            // reaching this method cause no drag scroll.
            true
        }
    }

}
