/*
 * Dismisses the VipDialog when its root FrameLayout is tapped. Taps within intervalTime ms of the
 * last accepted one, which is stored in the view's R.id.last_click_time tag, are ignored.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import android.widget.FrameLayout

import com.dormelia.salad.core.R

class RootClickListener(private val intervalTime: Long, private val dialog: VipDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentSystemTime = System.currentTimeMillis()
        if (lastClickTime == null || currentSystemTime - lastClickTime > intervalTime) {
            v.setTag(R.id.last_click_time, currentSystemTime)
            (v as FrameLayout).apply {
                dialog.dismiss()
            }
        }
    }
}
