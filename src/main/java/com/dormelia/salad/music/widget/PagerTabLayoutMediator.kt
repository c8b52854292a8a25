/*
 * Keeps a TabLayout and a ViewPager in step once attach is called. Page changes select tabs and
 * tab selections change pages. populateTabs builds one tab per adapter page through the strategy,
 * both at attach and on every adapter change.
 */
package com.dormelia.salad.music.widget

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * Links a TabLayout to a ViewPager: one tab per page, configured by the strategy, rebuilt when the
 * pager's adapter changes; selecting a tab or a page selects the other.
 */
class PagerTabLayoutMediator(
    private val tabLayout: TabLayout,
    private val viewPager: ViewPager,
    private val strategy: TabConfigurationStrategy,
) {
    interface TabConfigurationStrategy {
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }

    fun attach() {
        // Two listeners, one in each direction, keep the selected tab and the current page equal.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // Tabs are rebuilt when the pager's adapter changes, and once right away for the current
        // adapter.
        viewPager.addOnAdapterChangeListener { _, _, _ -> populateTabs() }
        populateTabs()
    }

    private fun populateTabs() {
        // All tabs are removed first, so a rebuild does not add duplicates.
        tabLayout.removeAllTabs()
        // With no adapter the count is 0 and the tab row stays empty.
        val count = viewPager.adapter?.count ?: 0
        for (position in 0 until count) {
            val tab = tabLayout.newTab()
            strategy.onConfigureTab(tab, position)
            // Only the tab at the pager's current item is added as selected.
            tabLayout.addTab(tab, position == viewPager.currentItem)
        }
    }
}
