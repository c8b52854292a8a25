/*
 * Dismisses the paywall on click after reporting a cancel tagged click_1. Clicks within 500 ms of
 * the last accepted click on the same view are ignored.
 */
package app.home.paywall

import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.home.dialog.PayWallDialog

class ClickDismissListener(
    interval: Long,
    private val dialog: PayWallDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        if (lastClickTime == null || currentTime - lastClickTime > 500L) {
            view.setTag(R.id.last_click_time, currentTime)
            PayWallDialog.reportCancel(dialog, "click_1")
            dialog.dismiss()
        }
    }
}
