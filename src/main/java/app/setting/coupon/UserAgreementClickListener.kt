/*
 * Opens the user agreement from ContractLinks.protocolUrl() in WebViewActivity with the
 * core_contract_protocol title, mirroring the privacy policy listener. Taps are accepted only when
 * more than 500 ms have passed since the last accepted one stored on the view.
 */
package app.setting.coupon

import android.view.View
import android.widget.TextView
import com.dormelia.salad.core.R
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.setting.SettingActivity
import salad.base.core.common.channel.ContractLinks

class UserAgreementClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            // The view must be a TextView, or this cast throws before the page opens.
            val userAgreement = v as TextView

            WebViewActivity.start(
                activity,
                ContractLinks.protocolUrl(),
                activity.getString(com.dormelia.salad.setting.R.string.core_contract_protocol)
            )
        }
    }
}
