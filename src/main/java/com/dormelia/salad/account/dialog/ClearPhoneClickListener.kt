/*
 * Empties the login dialog's phone field when the clear icon is clicked, using the same per-view
 * click debounce as the dialog's other listeners.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.dormelia.salad.account.R as AccountR
import com.dormelia.salad.core.R

class ClearPhoneClickListener(private val limit: Long, private val dialog: LoginDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // 防止重复点击
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTimeMillis = System.currentTimeMillis()
        if (lastClickTime == null || currentTimeMillis - lastClickTime > limit) {
            view.setTag(R.id.last_click_time, currentTimeMillis)
            (view as ImageView)
            // Emptying the field fires the phone TextWatcher in LoginDialog, which hides this icon
            // and clears any login error.
            dialog.requireView().findViewById<EditText>(AccountR.id.etPhone).setText("")
        }
    }
}
