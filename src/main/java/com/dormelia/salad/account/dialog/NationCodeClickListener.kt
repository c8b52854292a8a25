/*
 * Opens nation code selection from the login dialog, behind the usual per-view click debounce. A
 * coroutine in the dialog's lifecycleScope first awaits hideWithDelay, then asks the account
 * feature to select a code with request 1001, which LoginDialog.onActivityResult reads back.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.dormelia.salad.core.R

import app.feature.FeatureRegistry
import kotlinx.coroutines.launch

/**
 * 点击国家码
 */
class NationCodeClickListener(private val limit: Long, private val dialog: LoginDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // 防止重复点击
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTimeMillis = System.currentTimeMillis()
        if (lastClickTime == null || currentTimeMillis - lastClickTime > limit) {
            view.setTag(R.id.last_click_time, currentTimeMillis)
            view as TextView
            dialog.lifecycleScope.launch {
                dialog.hideWithDelay()
                FeatureRegistry.getAccountFeature().selectNationCode(dialog, 1001)
            }
        }
    }
}
