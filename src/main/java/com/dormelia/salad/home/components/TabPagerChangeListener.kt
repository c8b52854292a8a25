/*
 * Forwards ViewPager events to tab indicators, split into scroll, selection and scroll-state roles
 * that may all be one indicator. Each newly selected page is also reported through the template's
 * tab report.
 */
package com.dormelia.salad.home.components

import androidx.viewpager.widget.ViewPager
import com.hsicen.magicindicator.MagicIndicator

internal class TabPagerChangeListener(
    private val scrollIndicator: MagicIndicator,
    private val template: HomeTemplate,
    private val selectIndicator: MagicIndicator,
    private val stateIndicator: MagicIndicator
) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
        stateIndicator.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {
        scrollIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        selectIndicator.onPageSelected(position)
        // Runs after the indicator updates, and covers swipes as well as tab taps that set the
        // pager item.
        template.reportTabClick(position)
    }
}
