/*
 * A debounced click listener whose accepted taps only record their time in the
 * R.id.last_click_time tag, using the same interval rule as the other dialog listeners. It must be
 * attached to a ConstraintLayout, or the cast throws.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

import com.dormelia.salad.core.R

class EmptyClickListener(private val intervalTime: Long) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentSystemTime = System.currentTimeMillis()
        if (lastClickTime == null || currentSystemTime - lastClickTime > intervalTime) {
            v.setTag(R.id.last_click_time, currentSystemTime)
            (v as ConstraintLayout).apply {
                // Consumes the click so it does not reach the root view
            }
        }
    }
}
