/*
 * Routes the feedback item by system locale. If both language and country match Locale.CHINA, a
 * fixed web page opens in WebViewActivity with the core_feedback title; every other locale gets a
 * MaterialAlertDialog built from FeedbackDialogAction. Taps are debounced at 500 ms through the
 * view's tag, like the sibling listeners.
 */
package app.setting.coupon

import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView
import app.ui.dialog.DialogCallbacks
import app.ui.dialog.FeedbackDialogAction
import com.common.util.ext.systemLocale
import java.util.Locale

class FeedbackClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            val feedback = v as SettingItemView
            val locale = systemLocale()
            // Both language and country must match, so a Chinese-language locale with a different
            // country takes the dialog branch.
            if (locale.language == Locale.CHINA.language && locale.country == Locale.CHINA.country) {
                val url = "https://support.qq.com/product/287321"
                WebViewActivity.start(
                    activity,
                    url,
                    activity.getString(com.dormelia.salad.setting.R.string.core_feedback)
                )
            } else {
                // Both callbacks passed to DialogCallbacks are empty lambdas, so nothing here
                // reacts to the dialog's buttons.
                MaterialAlertDialog().showWithConfig(
                    activity.supportFragmentManager, "FeedbackDialog",
                    FeedbackDialogAction(DialogCallbacks({}, {}))
                )
            }
        }
    }
}
