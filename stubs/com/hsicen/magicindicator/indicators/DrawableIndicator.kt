// Stand-in for the MagicIndicator fork's DrawableIndicator (com.hsicen.magicindicator, not served): a
// drawable drawn around the selected title's text (plus padding) that slides with the pager.
package com.hsicen.magicindicator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.hsicen.magicindicator.abs.IPagerIndicator
import com.hsicen.magicindicator.abs.PositionData

class DrawableIndicator(context: Context) : View(context), IPagerIndicator {
    private var drawable: Drawable? = null
    private var padLeft = 0
    private var padTop = 0
    private var padRight = 0
    private var padBottom = 0
    private var positions: List<PositionData> = emptyList()
    private var position = 0
    private var offset = 0f

    fun updateDrawable(@DrawableRes resId: Int) {
        drawable = ContextCompat.getDrawable(context, resId)
        invalidate()
    }

    fun updatePadding(left: Int, top: Int, right: Int, bottom: Int) {
        padLeft = left
        padTop = top
        padRight = right
        padBottom = bottom
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val d = drawable ?: return
        if (positions.isEmpty()) return
        val current = positions[position.coerceIn(0, positions.size - 1)]
        val next = positions[(position + 1).coerceIn(0, positions.size - 1)]
        fun lerp(a: Int, b: Int) = (a + (b - a) * offset).toInt()
        d.setBounds(
            lerp(current.contentLeft, next.contentLeft) - padLeft,
            lerp(current.contentTop, next.contentTop) - padTop,
            lerp(current.contentRight, next.contentRight) + padRight,
            lerp(current.contentBottom, next.contentBottom) + padBottom
        )
        d.draw(canvas)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        positions = ArrayList(dataList)
        invalidate()
    }
}
