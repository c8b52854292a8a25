/*
 * Implements the older ViewPager listener interface with empty bodies for all three methods, so
 * attaching it reacts to no page events.
 */
package com.dormelia.salad.core.extensions

import androidx.viewpager.widget.ViewPager

class PagerChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
    }
}
