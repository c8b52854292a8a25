/*
 * Puts the settings screen into its logged-out state. It refreshes the cache size, clears the
 * account row's text, hides the account, destroy and logout rows and shows the login row, the
 * reverse of what VipInfoCallback shows.
 */
package app.setting.coupon

import android.view.View
import android.widget.TextView
import com.dormelia.salad.setting.R
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView

class NonVipCallback(private val activity: SettingActivity) : () -> Unit {

    override fun invoke() {
        activity.refreshCacheSize()

        activity.findViewById<SettingItemView>(R.id.settingAccount).apply {
            setRightText("")
        }
        activity.findViewById<SettingItemView>(R.id.settingAccount).visibility = View.GONE
        activity.findViewById<SettingItemView>(R.id.settingDestroy).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tvSettingLogout).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tvSettingLogin).visibility = View.VISIBLE
    }
}
