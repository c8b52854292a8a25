/*
 * Cancels any visible toast and opens the account settings of the registered account feature,
 * passing the activity and null, when its TextView is tapped more than 500 ms after the last
 * accepted tap.
 */
package app.setting.coupon

import android.view.View
import android.widget.TextView
import com.dormelia.salad.core.R
import com.dormelia.salad.setting.SettingActivity
import app.feature.FeatureRegistry
import com.hjq.toast.ToastUtils

class SettingsActionClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            val settingActionView = v as TextView

            ToastUtils.cancel()

            FeatureRegistry.getAccountFeature().openAccountSettings(activity, null)
        }
    }
}
