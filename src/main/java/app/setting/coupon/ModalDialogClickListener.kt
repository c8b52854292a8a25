/*
 * Opens the app market through MarketUtils.openMarket when the item is tapped, at most once per
 * 500 ms as recorded in the view's last_click_time tag.
 */
package app.setting.coupon

import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView
import app.common.MarketUtils

class ModalDialogClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            val item = v as SettingItemView
            MarketUtils.openMarket(activity)
        }
    }
}
