/*
 * A FrameLayout that hands callers its BannerViewPager child, looked up by the homeBanner id.
 */
package com.dormelia.salad.home.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dormelia.salad.home.R
import com.zhpan.bannerview.BannerViewPager

class HomeBannerContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The !! throws a NullPointerException when no homeBanner view is in the hierarchy yet.
     */
    fun getBannerView(): BannerViewPager<*> {
        return findViewById<BannerViewPager<*>>(R.id.homeBanner)!!
    }
}
