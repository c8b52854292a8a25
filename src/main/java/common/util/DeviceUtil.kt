/*
 * Reads the screen size and converts dp to pixels from the system display metrics, which describe
 * the whole screen rather than a window.
 */
package common.util

import android.content.res.Resources

/**
 * Screen size and dp conversion from the system display metrics.
 */
object DeviceUtil {
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; for example, 10 dp at density
     * 2.625 gives 26.75, which becomes 26.
     */
    @JvmStatic
    fun dp2pxI(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
