/*
 * Click listener for the dialog's central layout; at most once per 500 ms, tracked in a view tag,
 * it prints a message to standard output.
 */
package app.setting.coupon

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.core.R

class LayoutClickListener(interval: Long) : View.OnClickListener {
    override fun onClick(it: View) {
        //click of interval deny
        val lastClickTime = it.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        if (lastClickTime == null || currentTime - lastClickTime > 500) {
            it.setTag(R.id.last_click_time, currentTime)
            (it as ConstraintLayout).run {
                print("点击到中央")
            }
        }
    }
}
