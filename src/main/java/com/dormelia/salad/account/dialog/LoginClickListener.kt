/*
 * Runs the login attempt from the login dialog's button, behind the same per-view click debounce
 * as its other listeners. onClicked hides the keyboard and reads the phone and code fields. It
 * stops early if the agreement box is unticked or the phone is not valid for the dialog's
 * nationCode. Otherwise it shows the loading dialog and passes the phone, nation code and code to
 * ConfigManager.verifyCodeRequest. The callback hides the loading dialog and then either dismisses
 * the login dialog or shows the code error.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.dormelia.salad.account.R as AccountR
import com.dormelia.salad.core.R

import com.google.android.material.button.MaterialButton
import com.hjq.toast.ToastUtils

import app.net.api.ConfigManager
import e.a.a.a.log.AppLog
import app.subscribe.country.PhoneValidator
import app.core.android.ext.hideKeyboard

class LoginClickListener(private val limit: Long, private val dialog: LoginDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // 防止重复点击
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTimeMillis = System.currentTimeMillis()
        if (lastClickTime == null || currentTimeMillis - lastClickTime > limit) {
            view.setTag(R.id.last_click_time, currentTimeMillis)
            onClicked()
        }
    }

    private fun onClicked() {
        dialog.requireView().findViewById<MaterialButton>(AccountR.id.btnLogin).hideKeyboard()
        val phone = dialog.requireView().findViewById<EditText>(AccountR.id.etPhone).text?.toString() ?: ""
        val code = dialog.requireView().findViewById<EditText>(AccountR.id.etCode).text?.toString() ?: ""
        // The agreement check comes first, so an unticked box gives a toast even when the phone is
        // also invalid.
        if (!dialog.requireView().findViewById<ImageView>(AccountR.id.ivLoginCheck).isSelected) {
            ToastUtils.show(AccountR.string.login_check)
            return
        }
        val v = PhoneValidator.isValidMobile(dialog.nationCode, phone)
        if (!v) {
            val errorText = dialog.context?.getString(AccountR.string.account_phone_error) ?: ""
            dialog.showLoginError(errorText)
            return
        }

        dialog.loadingDialog?.show()
        ConfigManager.verifyCodeRequest(phone, dialog.nationCode, code) { success, _, msg ->
            dialog.loadingDialog?.dismiss()
            // the dialog may be gone (closed or recreated) before the reply comes
            if (dialog.view == null) return@verifyCodeRequest
            if (success) {
                dialog.dismiss()
            } else {
                // On failure the code error is shown, and showLoginError marks it on the code
                // field unless the text contains the phone label.
                val errorCode = dialog.context?.getString(AccountR.string.account_code_error) ?: ""
                dialog.showLoginError(errorCode)
                AppLog.debug("LoginDialog", "$msg")
            }
        }
    }
}
