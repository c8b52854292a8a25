/*
 * Requests a verification code for the phone typed in the login dialog, behind the usual per-view
 * click debounce. If the phone is not valid for the dialog's nationCode, only the phone error is
 * shown. For a valid phone it shows the loading dialog and calls ConfigManager.sendCodeRequest. On
 * success the callback clears errors, starts the 60-second countdown, disables this button and
 * focuses the code field; on failure it shows the fetch error.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.dormelia.salad.account.R as AccountR
import com.dormelia.salad.core.R

import app.net.api.ConfigManager
import app.subscribe.country.PhoneValidator

class SendCodeClickListener(private val limit: Long, private val dialog: LoginDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // 防止重复点击
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTimeMillis = System.currentTimeMillis()
        if (lastClickTime == null || currentTimeMillis - lastClickTime > limit) {
            view.setTag(R.id.last_click_time, currentTimeMillis)
            view as TextView
            val phone = dialog.requireView().findViewById<EditText>(AccountR.id.etPhone).text?.toString() ?: ""
            val v = PhoneValidator.isValidMobile(dialog.nationCode, phone)
            if (v) {
                dialog.loadingDialog?.show()
                // The loading dialog is hidden before the view check, so it closes even if the
                // login dialog is gone.
                ConfigManager.sendCodeRequest(phone, dialog.nationCode) { success, _, _ ->
                    dialog.loadingDialog?.dismiss()
                    // the dialog may be gone (closed or recreated) before the reply comes
                    if (dialog.view == null) return@sendCodeRequest
                    if (success) {
                        dialog.showLoginError("")
                        dialog.countDownTimer.start()
                        // Stays disabled until the countdown's onFinish re-enables it, so it takes
                        // no clicks until then.
                        dialog.requireView().findViewById<TextView>(AccountR.id.tvSendCode).isEnabled = false
                        dialog.requireView().findViewById<EditText>(AccountR.id.etCode).requestFocus()
                    } else {
                        val failedText = dialog.context?.getString(AccountR.string.fetch_code_failed) ?: ""
                        dialog.showLoginError(failedText)
                    }
                }
            }

            if (!v) {
                val errorText = dialog.context?.getString(AccountR.string.account_phone_error) ?: ""
                dialog.showLoginError(errorText)
            }
        }
    }
}
