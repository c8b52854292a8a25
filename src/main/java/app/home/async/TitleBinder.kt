/*
 * Styles a TextView as the home title: the title string, 14sp size, white text and the futura_bold
 * font loaded through the activity's resources.
 */
package app.home.async

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.R

class TitleBinder(val activity: HomeActivity) : (TextView) -> Unit {
    override fun invoke(view: TextView) = with(view) {
        setText(R.string.home_salad_title)
        setTextSize(COMPLEX_UNIT_SP, 14F)
        setTextColor(Color.WHITE)
        setTypeface(ResourcesCompat.getFont(activity, R.font.futura_bold), Typeface.NORMAL)
    }
}
