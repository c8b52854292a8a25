/*
 * Copies the device id and last project id to the clipboard and shows them in a toast once the
 * item has been tapped enough times within a short window. The tap history is a LongArray of
 * uptime stamps kept on the SettingActivity, together with sampleCount and pollInterval, so the
 * count survives between taps and starts over after each successful copy.
 */
package app.setting.coupon

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.core.data.CommSP
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView
import com.hjq.toast.ToastUtils
import app.common.AppContextHolder
import us.renbenix.bigdata.utils.BDLocalUtils

class DeviceIdCopyClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        // With a 0 ms threshold every tap whose wall-clock time has moved forward is taken, so
        // rapid taps all reach the counter below.
        if (lastClickTime == null || thisTime - lastClickTime > 0L) {
            v.setTag(R.id.last_click_time, thisTime)
            val copy = v as SettingItemView
            // After sampleCount taps within pollInterval, the device id and project id are copied to the clipboard.
            val sampleCount = activity.sampleCount
            val pollInterval = activity.pollInterval
            // Shifts the stamps left by one, dropping the oldest, and puts the current uptime in
            // the last slot; with a size of 5, the array holds the last five tap times.
            System.arraycopy(activity.timestamps, 1, activity.timestamps, 0, activity.timestamps.size - 1)
            activity.timestamps[activity.timestamps.size - 1] = SystemClock.uptimeMillis()
            // The oldest stamp falling within pollInterval of now means every slot was filled
            // inside the window, e.g. five taps spread over 2 000 ms pass when pollInterval is 3
            // 000.
            if (activity.timestamps.first() >= SystemClock.uptimeMillis() - pollInterval) {
                // A fresh array of sampleCount zeros restarts the count, so the next copy needs a
                // full set of taps again.
                activity.timestamps = LongArray(sampleCount)
                val sb = StringBuilder().run {
                    append(activity.getString(com.dormelia.salad.setting.R.string.device_id))
                    append(": ")
                    // A null id becomes an empty string, so the label is still written.
                    append(BDLocalUtils.getEid(AppContextHolder.appContext) ?: "")
                    append("\nprojectId: ")
                    append(CommSP.lastProjectId)
                    toString()
                }
                val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText(null, sb))
                val toast = activity.getString(com.dormelia.salad.setting.R.string.setting_tip)
                ToastUtils.show("$sb\n$toast")
            }
        }
    }
}
