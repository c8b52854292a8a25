/*
 * Fades the title bar from transparent to commBlack as the page scrolls past the banner,
 * recomputed from each scrollY passed to invoke.
 */
package app.home.banner

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.dormelia.salad.core.widgets.TitleBar
import com.zhpan.bannerview.BannerViewPager

internal class BannerTitleBarUpdater(
    private val bannerViewPager: BannerViewPager<*>,
    private val titleBar: TitleBar,
    private val commBlack: Int
) : (Int) -> Unit {
    override fun invoke(scrollY: Int) {
        val targetHeight = bannerViewPager.height
        val titleBarHeight = titleBar.height

        val titleBackground = titleBar.background
        val currentBkViewBg = if (titleBackground is ColorDrawable) {
            titleBackground.color
        } else {
            null
        }
        // With a 600 banner and a 100 bar: below 500 it is transparent, at 550 alpha is 255 -
        // (int)(50/100*255) = 128, and at 600 or more it is commBlack; a zero-height bar never
        // reaches the fade branch.
        if (scrollY >= targetHeight - titleBarHeight) {
            if (scrollY >= targetHeight) {
                // Solid colors are reapplied only when the current ColorDrawable differs.
                if (currentBkViewBg == null || currentBkViewBg != commBlack) {
                    titleBar.setBackgroundColor(commBlack)
                }

            } else {
                val alpha = 255 - (((targetHeight - scrollY) / titleBar.height.toFloat()) * 255).toInt()
                titleBar.setBackgroundColor(Color.argb(alpha, 15, 15, 10))
            }
        } else {
            if (currentBkViewBg == null || currentBkViewBg != Color.TRANSPARENT) {
                titleBar.setBackgroundColor(Color.TRANSPARENT)
            }

        }
    }
}
