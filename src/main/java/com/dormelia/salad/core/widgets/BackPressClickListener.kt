/*
 * On a throttled tap, calls onBackPressed when the context is an Activity, using the same view-tag
 * timestamp check as the other click listeners; with any other context an accepted tap does
 * nothing.
 */
package com.dormelia.salad.core.widgets

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.dormelia.salad.core.R

class BackPressClickListener(private val delayMillis: Long, private val context: Context) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()

        if (lastClickTime == null || currentTime - lastClickTime > delayMillis) {
            v.setTag(R.id.last_click_time, currentTime)
            (v as AppCompatImageButton)
            (context as? Activity)?.onBackPressed()
        }
    }
}
