/*
 * Handles clicks for a FlashActivity. It drops any click that comes within 500 ms of the last
 * accepted click on the same view, keeping that accepted time in the view's own tag. The first
 * accepted click shows the guide and sets flagShown, and every later accepted click goes home.
 * Each branch reports its own click label.
 */
package app.flash.ui

import android.view.View
import android.widget.TextView
import com.dormelia.salad.core.R
import com.dormelia.salad.flash.FlashActivity

// interval is accepted but the debounce window is fixed at 500 ms
class DebouncedClickListener(interval: Long, val activity: FlashActivity) : View.OnClickListener {
    
    override fun onClick(v: View) {
        // 获取上次点击时间
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        
        // 检查是否在防抖间隔内
        if (lastClickTime == null || currentTime - lastClickTime > 500L) {
            // 更新上次点击时间
            v.setTag(R.id.last_click_time, currentTime)
            
            val textView = v as TextView
            if (activity.flagShown) {
                activity.goToHome()
                activity.trackClick("click")
            } else {
                activity.showGuide(true)
                activity.flagShown = true
                activity.trackClick("click_1")
            }
        }
        // 如果在防抖间隔内，则忽略本次点击
    }
}
