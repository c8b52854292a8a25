/*
 * Dismisses the coupon dialog when its close view is clicked, ignoring clicks within 500 ms of the
 * last accepted one, which is kept in a tag on the view.
 */
package app.setting.coupon

import android.view.View
import android.widget.ImageView
import com.dormelia.salad.core.R
import com.dormelia.salad.setting.CouponDialog

class CloseClickListener(interval: Long, private val dialog: CouponDialog) :
    View.OnClickListener {
    override fun onClick(it: View) {
        //click of interval deny
        val lastClickTime = it.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        if (lastClickTime == null || currentTime - lastClickTime > 500) {
            it.setTag(R.id.last_click_time, currentTime)
            (it as ImageView).run {
                dialog.dismiss()
            }
        }
    }
}
