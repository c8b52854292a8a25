// Stand-in for the MagicIndicator fork's IPagerTitleView (com.hsicen.magicindicator, not served): one
// tab title, told when it is selected, left or entered while the pager scrolls.
package com.hsicen.magicindicator.abs

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
    fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
}
