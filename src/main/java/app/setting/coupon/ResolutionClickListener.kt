/*
 * Shows ResolutionDialog when the resolution item is tapped, passing false and the result of
 * CodecSupport.isDeviceCapable() as its two arguments; taps within 500 ms of the last accepted one
 * are ignored.
 */
package app.setting.coupon

import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.core.dialog.ResolutionDialog
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView
import app.video.codec.CodecSupport

class ResolutionClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            val item = v as SettingItemView

            // Device capability is checked again on each accepted tap rather than cached in the
            // listener.
            ResolutionDialog.newInstance(false, CodecSupport.isDeviceCapable())
                .show(activity.supportFragmentManager, "Resolution")
        }
    }
}
