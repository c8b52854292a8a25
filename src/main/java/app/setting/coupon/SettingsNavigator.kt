/*
 * Implements SettingFeature.openSettings by starting SettingActivity from the given activity with
 * an explicit Intent.
 */
package app.setting.coupon

import android.app.Activity
import android.content.Intent
import app.feature.setting.SettingFeature
import com.dormelia.salad.setting.SettingActivity

class SettingsNavigator : SettingFeature {

    override fun openSettings(activity: Activity) {
        activity.startActivity(Intent(activity, SettingActivity::class.java))
    }
}
