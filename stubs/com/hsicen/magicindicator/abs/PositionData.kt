// Stand-in for the MagicIndicator fork's PositionData (com.hsicen.magicindicator, not served): where a
// tab title stands inside the navigator, whole and its text content.
package com.hsicen.magicindicator.abs

class PositionData(
    val left: Int, val top: Int, val right: Int, val bottom: Int,
    val contentLeft: Int, val contentTop: Int, val contentRight: Int, val contentBottom: Int
)
