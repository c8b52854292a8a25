/*
 * Keeps exactly one banner item selected, the page the pager shows, then rebinds every page so the
 * adapter plays or pauses each video.
 */
package com.dormelia.salad.home.components

import androidx.viewpager2.widget.ViewPager2
import com.zhpan.bannerview.BannerViewPager

internal class BannerPageChangeCallback(
    private val banner: HomeBanner, private val pager: BannerViewPager<*>
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        banner.banners.forEach {
            it.isSelect = false
        }
        banner.banners[position].isSelect = true
        pager.adapter.notifyDataSetChanged()
    }
}
