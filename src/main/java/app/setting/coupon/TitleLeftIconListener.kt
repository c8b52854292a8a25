/*
 * Makes the given ImageView act as a back button: a click calls onBackPressed on the
 * SettingActivity passed to the constructor.
 */
package app.setting.coupon

import android.widget.ImageView
import com.dormelia.salad.setting.SettingActivity

class TitleLeftIconListener(private val activity: SettingActivity) : (ImageView) -> Unit {

    override fun invoke(imageView: ImageView) {
        imageView.setOnClickListener {
            (it as ImageView).apply {
                activity.onBackPressed()
            }
        }
    }
}
