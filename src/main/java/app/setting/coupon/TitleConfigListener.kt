/*
 * Sets the settings toolbar title string on whichever TextView it is invoked with.
 */
package app.setting.coupon

import android.widget.TextView
import com.dormelia.salad.setting.R

object TitleConfigListener : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        textView.apply {
            setText(R.string.setting_toolbar_title)
        }
    }
}
