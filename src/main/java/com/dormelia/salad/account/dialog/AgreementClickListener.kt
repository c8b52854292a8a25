/*
 * Opens the contract protocol page in WebViewActivity when tapped and ignores quick repeats. A tap
 * is accepted when the view's R.id.last_click_time tag is empty or more than intervalTime ms old.
 * With 500, taps at 1000, 1400 and 1600 ms are taken, ignored and taken in turn, because only
 * accepted taps update the tag.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import com.dormelia.salad.core.R
import com.dormelia.salad.core.webview.WebViewActivity

import salad.base.core.common.channel.ContractLinks

class AgreementClickListener(
    private val intervalTime: Long,
    private val dialog: VipDialog,
    private val activity: FragmentActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentSystemTime = System.currentTimeMillis()
        if (lastClickTime == null || currentSystemTime - lastClickTime > intervalTime) {
            v.setTag(R.id.last_click_time, currentSystemTime)
            (v as AppCompatTextView).also {
                // The view must be an AppCompatTextView for the cast above, and the page title
                // falls back to an empty string when the dialog has no context.
                WebViewActivity.start(
                    activity,
                    ContractLinks.protocolUrl(),
                    dialog.context?.getString(com.dormelia.salad.account.R.string.core_contract_protocol) ?: ""
                )
            }
        }
    }
}
