/*
 * Handles taps on the watermark switch of the settings screen. Each user toggle is reported as a
 * statistic event. A logged-in user's choice is saved to addWatermark. For a logged-out user the
 * watermark stays on and a login prompt is launched. The activity's updatingWatermark flag marks
 * switch changes made by code, so that this listener ignores them.
 */
package app.setting.coupon

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import app.feature.FeatureRegistry
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.setting.SettingActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WatermarkCheckListener(
    private val activity: SettingActivity,
    private val switchButton: CompoundButton
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // This flag is set around the programmatic isChecked change below, so the re-entrant
        // callback that change triggers returns here.
        if (activity.updatingWatermark) {
            return
        }

        AdvanceStatistic.instance.reportElementAction(
            "settings_watermark_click",
            mapOf("page" to "settings_page", "action" to "click")
        )
        if (!FeatureRegistry.getAccountFeature().isLoggedIn()) {
            SaladSpCache.instance.addWatermark = true

            // Without login the watermark cannot be turned off: switch it back on
            if (!switchButton.isChecked) {
                activity.updatingWatermark = true
                switchButton.isChecked = true
                activity.updatingWatermark = false
                activity.watermarkEnabled = true
            } else {
                activity.watermarkEnabled = false
            }
            activity.lifecycleScope.launch {
                // Waits 300 ms when the switch was just forced back on; otherwise the login prompt
                // opens at once.
                delay(if (activity.watermarkEnabled) 300L else 0L)
                FeatureRegistry.getAccountFeature().requireLogin(activity, "", "settings_watermark_click")
            }
        } else {
            SaladSpCache.instance.addWatermark = switchButton.isChecked
        }
    }
}
