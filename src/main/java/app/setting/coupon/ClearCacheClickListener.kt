/*
 * Deletes all cache directories in StorageDirs.cacheDirs when the item is tapped, then shows a
 * done toast and asks the activity to refresh its cache size. Deletion runs on the IO dispatcher
 * inside the activity's lifecycle scope, and the UI work moves back to the main thread once every
 * directory has been processed.
 */
package app.setting.coupon

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.core.R
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView
import app.common.StorageDirs
import app.common.FileUtils
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClearCacheClickListener(MAX_CLICK_DELTA: Long, val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val thisTime = System.currentTimeMillis()
        // A null tag means this is the first tap; otherwise a tap 500 ms or less after the last
        // accepted one is dropped, e.g. last 1000 and now 1400 is ignored, while now 1501 is
        // accepted and stored.
        if (lastClickTime == null || thisTime - lastClickTime > 500L) {
            v.setTag(R.id.last_click_time, thisTime)
            val clearCache = v as SettingItemView
            activity.lifecycleScope.launch(Dispatchers.IO) {
                for (dir in StorageDirs.cacheDirs) {
                    FileUtils.deleteFile(dir)
                }
                // Toast and size refresh touch the UI, so they must run on Main, and they only run
                // after the deletion loop has finished.
                withContext(Dispatchers.Main) {
                    val toastStr = activity.getString(com.dormelia.salad.setting.R.string.setting_clear_cache_done)
                    ToastUtils.show(toastStr)
                    activity.refreshCacheSize()
                }
            }
        }
    }
}
