/*
 * Fills the settings screen for a logged-in user: the mobile number from UserInfo loses any prefix
 * up to its first '-', has its middle digits masked and is shown on the account row, then the
 * account, destroy and logout rows are shown and the login row is hidden.
 */
package app.setting.coupon

import android.view.View
import android.widget.TextView
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.setting.R
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView

class VipInfoCallback(private val activity: SettingActivity) : (UserInfo) -> Unit {

    override fun invoke(info: UserInfo) {
        var phone = ""
        try {
            // Drop everything up to the first '-' (country code prefix)
            val phoneNumber = info.login?.mobile.orEmpty()
            // With no '-' in the number, indexOf gives -1, so the substring starts at 0 and the
            // whole number is kept; "86-13800001111" becomes "13800001111".
            phone = phoneNumber.substring(phoneNumber.indexOf('-') + 1)
        } catch (e: Exception) {
            phone = info.login?.mobile.orEmpty()
        }

        activity.findViewById<SettingItemView>(R.id.settingAccount).apply {
            // Mask the middle digits of the phone number
            val result = if (phone.isNotEmpty()) {
                // Indices 3 to 6 become four asterisks, so "13800001111" is shown as
                // "138****1111".
                phone.replaceRange(3..6, "****")
            } else {
                phone
            }

            setRightText(result)
        }

        with(activity) {
            findViewById<SettingItemView>(R.id.settingAccount).visibility = View.VISIBLE
            findViewById<SettingItemView>(R.id.settingDestroy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSettingLogout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSettingLogin).visibility = View.GONE
        }
    }
}
