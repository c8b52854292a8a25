/*
 * Runs an optional callback on a tap, but drops taps that come within delayMillis of the last
 * accepted one; that accepted time is kept as a tag on the view itself.
 */
package com.dormelia.salad.core.widgets

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.dormelia.salad.core.R

class BackIconClickListener(
    private val delayMillis: Long,
    private val onItemClick: (() -> Unit)?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()

        // With delayMillis 500 and an accepted tap at 1000, a tap at 1400 is ignored and a tap at
        // 1501 runs the callback.
        if (lastClickTime == null || currentTime - lastClickTime > delayMillis) {
            v.setTag(R.id.last_click_time, currentTime)
            (v as AppCompatImageButton)
            onItemClick?.invoke()
        }
    }
}
