package com.dormelia.salad.account.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment

import com.dormelia.salad.core.R

/**
 * Dismisses the dialog (VipDialog, LoginDialog). A click within intervalTime ms of the last accepted click on the same view
 * is ignored.
 */
class CloseClickListener(private val intervalTime: Long, private val dialog: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentSystemTime = System.currentTimeMillis()
        // No tag means this is the first click.
        if (lastClickTime == null || currentSystemTime - lastClickTime > intervalTime) {
            v.setTag(R.id.last_click_time, currentSystemTime)
            (v as AppCompatImageButton).apply {
                dialog.dismiss()
            }
        }
    }
}
