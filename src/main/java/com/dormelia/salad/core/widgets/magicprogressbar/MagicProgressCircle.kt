/*
 * Draws a dark grey full ring and, on top of it, a white arc that starts at the top and sweeps 360
 * degrees times percent. setPercent jumps straight to a value, while setSmoothPercent animates
 * from the current value over 300 ms. Each first cancels any running animation, so two animators
 * never write percent at once.
 */
package com.dormelia.salad.core.widgets.magicprogressbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise with the percent (0..1); [setSmoothPercent] animates to it.
 */
class MagicProgressCircle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var percent = 0f
    private var animator: ValueAnimator? = null
    /**
     * 6 dp in pixels. It is the stroke width and also the inset of the ring from each edge.
     */
    private val stroke = 6 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()

    fun getPercent(): Float = percent

    fun setPercent(value: Float) {
        animator?.cancel()
        // Values outside 0..1 are clamped, so 1.5 draws a full ring and -0.2 draws no arc.
        percent = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun setSmoothPercent(value: Float) {
        animator?.cancel()
        // Starts from the percent currently shown, so reversing in the middle of an animation
        // continues from where the ring stands.
        animator = ValueAnimator.ofFloat(percent, value.coerceIn(0f, 1f)).apply {
            duration = 300
            addUpdateListener {
                percent = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval is inset by a full stroke width, while the stroke reaches only half its width
        // beyond the oval, so half a stroke of margin stays inside the view.
        oval.set(stroke, stroke, width - stroke, height - stroke)
        paint.color = Color.DKGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.WHITE
        // -90 degrees is the top of the ring; a percent of 0.25 sweeps 90 degrees, ending at the
        // right.
        canvas.drawArc(oval, -90f, 360f * percent, false, paint)
    }
}
