/*
 * Shows the settings icon in an ImageView and attaches a click listener that ignores taps within
 * 1500 ms of the last accepted one, keeping that time in the view's tag. An accepted tap runs a
 * login check through the account feature. Its callback marks settings as on in HomeSpCache and
 * opens the settings page.
 */
package app.home.async

import android.view.View
import android.widget.ImageView
import app.feature.FeatureRegistry
import com.dormelia.salad.core.R
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.cache.HomeSpCache

class SettingIconBinder(private val activity: HomeActivity) : (ImageView) -> Unit {

    override fun invoke(imageView: ImageView) = with(imageView) {
        setImageResource(com.dormelia.salad.home.R.drawable.home_setting_icon)
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) = with(activity) {
                val lastClickTime = v.getTag(R.id.last_click_time) as? Long
                val new = System.currentTimeMillis()
                // For example, a tap 1000 ms after the last accepted one is dropped and leaves the
                // stored time as it is; a tap 1600 ms after it passes.
                if (null == lastClickTime || (new - lastClickTime) > 1500L) {
                    v.setTag(R.id.last_click_time, new)
                    val view = v as ImageView
                    gotoSetting()
                }
            }

            fun HomeActivity.gotoSetting() {
                // the settings page is opened at most once per click
                var endNavigation = true
                val login = HomeSpCache.isSettingOn
                // The second argument is true while the cached setting flag is still off.
                FeatureRegistry.accountFeature.value.checkLogin(this, !login) {
                    if (endNavigation) {
                        endNavigation = false
                        HomeSpCache.isSettingOn = true
                        FeatureRegistry.settingFeature.value.openSettings(this)
                    }
                }
            }
        })
    }
}
