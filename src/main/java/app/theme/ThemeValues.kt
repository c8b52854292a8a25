/*
 * Fixed theme colors plus sizes turned from dp or sp into whole pixels via display metrics; size
 * reads throw if context is null.
 */
package app.theme

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

class ThemeValues(var context: Context?) {

    fun dpToPx(dp: Float): Int {
        val r = context!!.resources
        // Truncates toward zero: 5dp at density 1.5 gives 7.5, so 7.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics).toInt()
    }

    val backgroundColor: Int get() {

        return Color.parseColor("#F4F3F6")
    }

    val cornerRadius: Float get() {

        return dpToPx(5f).toFloat()
    }

    val padding: Int get() {

        return dpToPx(16f)
    }

    val margin: Int get() {

        return dpToPx(16f)
    }

    val textColor: Int get() {

        return Color.parseColor("#151515")
    }

    val textSize: Float get() {

        val r = context!!.resources
        val sp = 12f
        // Converting to Int first drops the fractional pixel before returning a Float.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.displayMetrics).toInt().toFloat()
    }
}
