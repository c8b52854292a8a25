/*
 * Performs the same debounced dismiss as DebouncedDismissClickListener. The time lives in the
 * view's tag, so any listener on that view using R.id.last_click_time shares one timer.
 */
package com.dormelia.salad.core.dialog

import android.view.View
import com.dormelia.salad.core.R

class DismissClickListener(
    private val debounceMillis: Long = 500L,
    private val dialog: ResolutionDialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long

        if (lastClickTime == null || currentTime - lastClickTime > debounceMillis) {
            view.setTag(R.id.last_click_time, currentTime)
            dialog.dismiss()
        }
    }
}
