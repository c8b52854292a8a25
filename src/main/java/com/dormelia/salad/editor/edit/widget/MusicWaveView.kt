/*
 * Draws a music waveform as a rounded outline with one vertical bar per amplitude value, spread
 * evenly across the strip. setMusicData fixes the measured size, which is the strip width plus a
 * gap on each side, and draw lays out the bars from the data count and that width.
 */
package com.dormelia.salad.editor.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.dormelia.salad.editor.R

import app.editor.model.PercentValue
import app.editor.preview.dpToPx
import app.editor.preview.dpToPxFloat

class MusicWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val radius = 28f.dpToPxFloat()

    private var mGapH = 23.dpToPx()
    private var mViewW = 0.dpToPx()
    private var mViewH = 56.dpToPx()

    private var mMusicData: List<PercentValue> = listOf()

    /**
     * Sizes are only taken when the list differs from the current one by equals, so calling again
     * with the same data but a new width keeps the old size.
     */
    fun setMusicData(data: List<PercentValue>, musicW: Int = 200.dpToPx(), viewH: Int = 56.dpToPx(), gapH: Int = 23.dpToPx()) {
        if (data != mMusicData) {
            mMusicData = data
            mGapH = gapH
            mViewW = 2 * gapH + musicW
            mViewH = viewH
            requestLayout()
        }
    }

    private val mMusicPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the parent's constraints and always uses the size from setMusicData.
        setMeasuredDimension(mViewW, mViewH)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas?.apply {
            if (mMusicData.isEmpty()) return
            // 绘制外边框
            mMusicPaint.color = ContextCompat.getColor(context, R.color.music_round_rect)
            mMusicPaint.style = Paint.Style.STROKE
            mMusicPaint.strokeWidth = 1F.dpToPxFloat()
            drawRoundRect(1F, 1F, mViewW - 1F, mViewH - 1F, radius, radius, mMusicPaint)
            // 绘制音频柱子
            mMusicPaint.color = ContextCompat.getColor(context, R.color.white)
            mMusicPaint.strokeJoin = Paint.Join.ROUND // 设置画笔的连接处为圆角
            mMusicPaint.style = Paint.Style.FILL
            // Bar width reuses the 1dp stroke width set for the outline; drawLine draws with that
            // stroke whatever the fill style.
            val barW = mMusicPaint.strokeWidth
            val h = mViewH / 2f
            val barCount = mMusicData.size
            val paddingCount = barCount + 1
            // Spacing fills the width left after both side gaps and barCount + 1 bar widths: at 3x
            // density a 438px view with 69px gaps and 11 bars gives (438 - 138 - 36) / 10 =
            // 26.4px.
            val gap = ((mViewW - 2 * mGapH - paddingCount * barW) / (barCount - 1)) // 除了left right剩余的间距
            var left = mGapH + 1F.dpToPxFloat()
            val barH = 27.dpToPx()
            mMusicData.forEach { percent ->
                val high = barH * percent.percent
                drawLine(
                    left, h - high,
                    left, h + high,
                    mMusicPaint
                )
                left += gap + barW
            }
        }
    }
}
