/*
 * Draws a horizontal time ruler for a music track. setData stores the lengths and derives pixels
 * per second and a tick interval of one sixth of the video length. It then queues a task on the UI
 * thread that rebuilds the mm:ss labels and requests layout. onMeasure sizes the width to the
 * music length at that scale, and onDraw steps through the labels left to right, one tick per
 * interval.
 */
package com.dormelia.salad.editor.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dormelia.salad.editor.R
import com.dormelia.salad.core.utils.DensityUtils
import java.util.Date
import kotlin.math.roundToInt
import kotlin.jvm.JvmOverloads

class MusicTimeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textVec = ArrayList<String>()
    private val bounds = Rect()
    private var musicTime = 0.0
    private var spaceSize = 0.0
    private var timeSpace = 0.0
    private var pointRadius = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val textLen: Int = textVec.size
        var x = paddingLeft.toFloat()
        val space = (spaceSize * timeSpace).toFloat()
        for (i in 0 until textLen) {
            // Every third tick gets a time label, the others a dot
            if (i % 3 == 0) {
                val text = textVec[i]
                paint.getTextBounds(text, 0, text.length, bounds)
                canvas?.drawText(
                    text, x - bounds.width() / 2f, (measuredHeight + bounds.height()) / 2f, paint
                )
            } else {
                canvas?.drawCircle(x, measuredHeight / 2f, pointRadius, paint)
            }
            x += space
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = spaceSize * musicTime + paddingLeft + paddingRight
        val height = DensityUtils.dpToPx(14) + paddingTop + paddingBottom
        // NaN arises when, for example, videoTime is 0 and musicTime is 0 (infinity times zero);
        // the size set by super.onMeasure is then kept.
        if (width.isNaN()) return
        setMeasuredDimension(width.roundToInt(), height)
    }

    private fun measureText(): Int {
        if (musicTime <= 0) {
            textVec.clear()
            return 0
        }
        // Counts the whole intervals that fit, truncated; the loop below builds secs + 1 labels,
        // so musicTime 60 with timeSpace 5 gives 13 labels, 00:00 to 01:00.
        val secs = (musicTime / timeSpace).toInt()
        if (textVec.size == secs) {
            return secs
        }
        textVec.clear()
        for (i in 0..secs) {
            // Converts to milliseconds for Date, so times are taken as seconds; a null format
            // result becomes an empty label.
            val time = i.toLong() * 1000 * timeSpace
            textVec.add(DensityUtils.formatDate(Date(time.toLong()), "mm:ss") ?: "")
        }
        return secs
    }

    init {
        paint.strokeWidth = 1f
        paint.color = ContextCompat.getColor(context, R.color.editor_time)
        paint.textSize = DensityUtils.dp2px(10f)
        pointRadius = DensityUtils.dp2px(1f)
    }

    fun setData(musicTime: Double, videoTime: Double, videoWidth: Int) {
        this.musicTime = musicTime
        // With videoWidth 600 and videoTime 30 this gives 20 px per second; timeSpace is then 5 s,
        // so ticks sit 100 px apart.
        spaceSize = videoWidth.toDouble() / videoTime.toDouble()
        timeSpace = videoTime / 6f
        // requestLayout makes onMeasure pick up the new musicTime and spacing.
        post {
            textVec.clear()
            measureText()
            requestLayout()
        }
    }
}
