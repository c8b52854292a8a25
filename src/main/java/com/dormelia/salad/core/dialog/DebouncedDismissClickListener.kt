/*
 * Dismisses a ResolutionDialog on click and drops repeat clicks within debounceMillis by keeping
 * the last accepted click time in the view's tag under R.id.last_click_time.
 */
package com.dormelia.salad.core.dialog

import android.view.View
import com.dormelia.salad.core.R

/**
 * 防抖点击监听器：通过 View Tag 记录上次点击时间
 */
class DebouncedDismissClickListener(
    private val debounceMillis: Long = 500L,
    private val dialog: ResolutionDialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long

        // The check is strictly greater. With 500 ms, clicks at 1000 and 1500 dismiss only once,
        // because 500 is not above 500.
        if (lastClickTime == null || currentTime - lastClickTime > debounceMillis) {
            view.setTag(R.id.last_click_time, currentTime)
            dialog.dismiss()
        }
    }
}
