package app.ui.kit.density

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp to px with the system display metrics (the template cards size themselves with it).
 */
object DensityUtils {
    fun dp2px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    fun dp2pxInt(dp: Int): Int = dp2px(dp.toFloat()).toInt()
}
