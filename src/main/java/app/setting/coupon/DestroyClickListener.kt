/*
 * Asks for confirmation before destroying the account when the destroy row is tapped. onClick
 * drops repeated taps and then shows a MaterialAlertDialog whose title, message and positive
 * button are set by DestroyDialogConfigurator. The positive button runs DestroyConfirmAction,
 * which dismisses the dialog, passes null to the account feature's setUserInfo and calls
 * SettingActivity.resetWatermark.
 */
package app.setting.coupon

import android.view.View
import android.widget.Button
import app.feature.FeatureRegistry
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView

class DestroyClickListener(interval: Long, private val activity: SettingActivity) : View.OnClickListener {

    private class DestroyDialogConfigurator(private val clickListener: DestroyClickListener) : (MaterialAlertDialog) -> Unit {

        private class DestroyConfirmAction(
            private val clickListener: DestroyClickListener,
            private val shownDialog: MaterialAlertDialog
        ) : (Button, MaterialAlertDialog) -> Unit {

            /**
             * Dismisses the dialog captured when the button was configured, not the dialog passed
             * to this call.
             */
            override fun invoke(button: Button, dialog: MaterialAlertDialog) {
                shownDialog.dismiss()

                FeatureRegistry.getAccountFeature().setUserInfo(null)
                SettingActivity.resetWatermark(clickListener.activity)
            }
        }

        override fun invoke(dialog: MaterialAlertDialog) {
            dialog.apply {
                setTitle(com.dormelia.salad.setting.R.string.logout_destroy)
                setMessage(com.dormelia.salad.setting.R.string.logout_destroy_content)
                setPositiveButton(com.dormelia.salad.setting.R.string.logout_destroy_sure, DestroyConfirmAction(clickListener, this))
            }
        }
    }

    override fun onClick(view: View) {
        // Ignore repeated clicks within 500 ms
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()

        // The last accepted tap time is stored as a tag on the view, so the 500 ms window applies
        // per view. With taps at 1000, 1400 and 1600 ms, the tap at 1400 is dropped and the tap at
        // 1600 goes through, because 600 is greater than 500.
        if (lastClickTime == null || currentTime - lastClickTime > 500L) {
            view.setTag(R.id.last_click_time, currentTime)

            (view as SettingItemView).apply {
                MaterialAlertDialog().showWithConfig(activity.supportFragmentManager, "AccountDestroyDialog", DestroyDialogConfigurator(this@DestroyClickListener))
            }
        }
    }
}
