/*
 * Asks for confirmation before logging out. On the positive button it shows a loading dialog,
 * starts the account feature's logout, and resets the watermark. The loading dialog is stored on
 * the activity so the logout callback can later dismiss it along with the confirm dialog.
 */
package app.setting.coupon

import android.view.View
import android.widget.TextView
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.setting.SettingActivity
import app.feature.FeatureRegistry
import com.hjq.toast.ToastUtils
import support.ui.kit.ext.showLoading

class LogoutClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            // Unlike most sibling listeners, this one expects a TextView, and the cast throws for
            // any other view.
            val logout = v as TextView
            ToastUtils.cancel()
            MaterialAlertDialog().show(
                activity.supportFragmentManager, "LogoutSureDialog"
            ) {
                setMessage(com.dormelia.salad.setting.R.string.logout_sure)
                setPositiveButton(com.dormelia.salad.setting.R.string.sure) { _, _ ->
                    this@LogoutClickListener.activity.loadingDialog = this@LogoutClickListener.activity.showLoading()
                    // Both dialogs are dismissed only in logout's callback, while resetWatermark
                    // below runs right away without waiting for logout to finish.
                    FeatureRegistry.getAccountFeature().logout {
                        this@LogoutClickListener.activity.loadingDialog?.dismiss()
                        dismiss()
                    }
                    SettingActivity.resetWatermark(this@LogoutClickListener.activity)
                }
                setNegativeButton(com.dormelia.salad.setting.R.string.cancel, null)
            }
        }
    }
}
