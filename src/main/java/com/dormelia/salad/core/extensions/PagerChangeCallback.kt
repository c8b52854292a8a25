/*
 * A ViewPager2 page-change callback in which every override only forwards its arguments to the
 * base OnPageChangeCallback.
 */
package com.dormelia.salad.core.extensions

import androidx.viewpager2.widget.ViewPager2

class PagerChangeCallback : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
    }

    /**
     * positionOffset lies in [0, 1) for the page at position, and positionOffsetPixels gives the
     * same offset in pixels.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
    }
}
