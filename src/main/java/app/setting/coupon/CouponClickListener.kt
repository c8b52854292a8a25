/*
 * Opens CouponDialog when the coupon item is tapped and reports a click action to
 * AdvanceStatistic, using the same 500 ms debounce kept in the view's tag as the other setting
 * listeners.
 */
package app.setting.coupon

import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.setting.CouponDialog
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView
import com.hjq.toast.ToastUtils
import advance.statistic.AdvanceStatistic

class CouponClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            val coupon = v as SettingItemView
            // Any toast still showing is cancelled before the dialog opens.
            ToastUtils.cancel()


            // The dialog's class name serves as its fragment tag.
            CouponDialog().show(activity.supportFragmentManager, CouponDialog::class.java.name)

            // The report is sent only for accepted taps, after the dialog has been asked to show.
            AdvanceStatistic.instance.reportElementAction(
                "salad_code_profile",
                mapOf("action" to "click")
            )
        }
    }
}
