/*
 * Draws a time ruler with one mm:ss label per whole second, spaced so that a clip of clipTime
 * seconds spans videoWidth pixels. When the clip is shorter than four seconds, it also draws two
 * dots between labels. setData stores the scale, then on a posted pass rebuilds the labels and
 * requests layout, so that onMeasure sizes the view to the full duration.
 */
package com.dormelia.salad.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.editor.preview.toDP
import app.editor.preview.toIntDP
import app.editor.preview.ymd
import com.dormelia.salad.editor.R
import java.util.Date

class ClipTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1f
        color = ContextCompat.getColor(context, R.color.editor_time)
        textSize = 10f.toDP()
    }

    private val textVec = mutableListOf<String>()

    private var spaceSize:Float = 0f
    private var pointRadius:Float = 1f.toDP()
    private var mTotalTime:Float = 0f
    private var mClipTime:Float = 2f

    private val bounds: Rect = Rect()

    private fun measureText(): Int{
        if (mTotalTime <= 0) {
            textVec.clear()
            return 0;
        }
        val totalTime = mTotalTime.toInt()
        if (textVec.count() == totalTime) {
            return totalTime
        }
        textVec.clear()
        // The range is inclusive: a total of 5.7 s gives toInt 5 and six labels, 00:00 through
        // 00:05.
        for (index in 0..totalTime) {
            val tmp = Date(index.toLong() * 1000)
            textVec.add(tmp.ymd("mm:ss") ?: "")
        }
        return totalTime
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.let { canvas ->
            var x = paddingLeft.toFloat()
            textVec.forEach {
                paint.getTextBounds(it, 0, it.length, bounds)
                // Each label is centered horizontally on its second mark and vertically on the
                // middle of the view.
                val drawX = x - bounds.width() / 2f
                val y = (measuredHeight + bounds.height()) / 2f
                canvas.drawText(it, drawX, y, paint)

                if (mClipTime < 4f) {
                    // The dots sit at one third and two thirds of the gap. With videoWidth 795 px
                    // and clipTime 3, spaceSize is 265, so the dots fall 88.3 and 176.7 px after
                    // each mark.
                    canvas.drawCircle(x + spaceSize / 3, measuredHeight / 2f, pointRadius, paint)
                    canvas.drawCircle(x + spaceSize / 3 * 2, measuredHeight / 2f, pointRadius, paint)
                }
                x += spaceSize
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = spaceSize * mTotalTime + paddingLeft + paddingRight
        val height: Int = 14.toIntDP() + paddingTop + paddingBottom

        // A NaN width, for example from 0/0 in setData, leaves the size that super.onMeasure set.
        if (width.isNaN()) {
            return
        }

        setMeasuredDimension(width.toInt(), height)
    }


    fun setData(total: Float, clipTime: Float, videoWidth: Int) {
        mTotalTime = total
        // This is the number of pixels per second of the clip, which onMeasure and onDraw both
        // use.
        spaceSize = videoWidth.toFloat() / clipTime
        mClipTime = clipTime
        post {
            textVec.clear()
            measureText()
            requestLayout()
        }
    }
}
