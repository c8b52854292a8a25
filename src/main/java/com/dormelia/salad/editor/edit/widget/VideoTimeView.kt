/*
 * Draws the time ruler under the timeline, giving each second a slot of screen width / 7 pixels.
 * Every even second gets an mm:ss label, and dots mark odd seconds and the half-second points
 * between them. setDuration stores the length and posts a task that rebuilds the label list and
 * requests layout. onMeasure then sizes the view to the duration, and onDraw walks the label list.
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
import app.editor.preview.toRoundedInt
import java.util.Date

class VideoTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textVec = ArrayList<String>()
    private val bounds = Rect()

    private var pointRadius = 0f
    private var spaceSize = 0
    /**
     * Duration in seconds; it starts at 0, so nothing is drawn until setDuration receives a
     * positive value.
     */
    private var durationUse = 0.0

    init {
        paint.strokeWidth = 1.0f
        paint.color = ContextCompat.getColor(context, R.color.editor_time)
        paint.textSize = DensityUtils.dp2px(10f)

        pointRadius = DensityUtils.dp2px(1f)
        // width that one second takes on the timeline
        spaceSize = DensityUtils.screenWidth() / 7
    }

    /**
     * Builds one label per whole second from 0 to the truncated duration inclusive; for 5.7s,
     * count is 5 and the labels run 00:00 to 00:05, six entries, with an empty string where
     * formatting returns null.
     */
    private fun measureText(): Int {
        if (durationUse <= 0) {
            textVec.clear()
            return 0;
        }

        val count: Int = durationUse.toInt()
        if (textVec.size == count) {
            return count;
        }
        textVec.clear()
        for (i in 0..count) {
            textVec.add(DensityUtils.formatDate(Date(i * 1000L), "mm:ss") ?: "")
        }
        return count;
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val count: Int = textVec.size
        var left = paddingLeft
        for (i in 0..count - 1) {
            // An even entry draws its label centered on the slot's x and vertically centered by
            // the text's bounds height; an odd entry draws a dot there instead.
            if (i % 2 == 0) {
                val theText = textVec[i]
                paint.getTextBounds(theText, 0, theText.length, bounds)
                canvas?.drawText(
                    theText,
                    left - bounds.width() / 2f,
                    (measuredHeight + bounds.height()) / 2f,
                    paint
                )

                // The half-second dot is skipped after the last entry, so the ruler ends on a
                // whole second.
                if (i < count - 1) {
                    canvas?.drawCircle((left + spaceSize / 2).toFloat(), measuredHeight / 2f, pointRadius, paint)
                }
            } else {
                canvas?.drawCircle(left.toFloat(), measuredHeight / 2f, pointRadius, paint)
                if (i < count - 1) {
                    canvas?.drawCircle((left + spaceSize / 2).toFloat(), measuredHeight / 2f, pointRadius, paint)
                }
            }

            left += spaceSize
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width follows the duration, not the parent spec; for example 154px times 5.7s gives
        // 877.8 before rounding and padding, while the height is fixed at 14dp plus vertical
        // padding.
        val width = ((DensityUtils.screenWidth() / 7) * durationUse).toRoundedInt() + paddingLeft + paddingRight
        val height = DensityUtils.dpToPx(14) + paddingTop + paddingBottom
        setMeasuredDimension(width, height)
    }

    fun setDuration(use: Double) {
        // Non-positive values are ignored, so the view keeps its previous duration.
        if (use <= 0) {
            return
        }

        if (durationUse != use) {
            durationUse = use
            // The rebuild is posted to run later on the view's thread; clearing the list first
            // makes measureText rebuild instead of returning early.
            post(object : Runnable {
                override fun run() {
                    textVec.clear()
                    measureText()
                    requestLayout()
                }
            })
        }
    }
}
