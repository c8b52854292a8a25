// Stand-in for the MagicIndicator fork's IPagerIndicator (com.hsicen.magicindicator, not served): the
// view drawn under the tab titles that follows the pager.
package com.hsicen.magicindicator.abs

interface IPagerIndicator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
    fun onPageScrollStateChanged(state: Int)
    fun onPositionDataProvide(dataList: List<PositionData>)
}
