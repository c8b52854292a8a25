// Stand-in for the MagicIndicator fork's navigator interface (com.hsicen.magicindicator, not served):
// what MagicIndicator hands the pager's events to.
package com.hsicen.magicindicator.abs

interface IPagerNavigator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
    fun onPageScrollStateChanged(state: Int)
}
