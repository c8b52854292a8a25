/*
 * Debounces taps on the subscribe page's back control, passing a tap to the activity's back
 * handling only when more than 500 ms have passed since the last accepted tap.
 */
package com.dormelia.salad.account

import android.view.View

class BackClickListener(private val activity: SubscribeActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The last accepted time is stored in the view's own tag, so the debounce is per view and
        // a first tap (no tag yet) always passes.
        val lastClickTime = view.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
        val now = System.currentTimeMillis()
        if (lastClickTime == null || (now - lastClickTime > CLICK_DELAY_TIME)) {
            view.setTag(com.dormelia.salad.core.R.id.last_click_time, now)
            activity.onBackPressed()
        }
    }

    companion object {
        //最大的连续点击时间间隔
        private const val CLICK_DELAY_TIME = 500L
    }
}
