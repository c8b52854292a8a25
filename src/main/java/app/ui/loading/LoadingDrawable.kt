/*
 * A spinner drawable that draws a white stroked arc of 270 degrees. While running it advances the
 * arc's start angle by rescheduling itself as a Runnable through the drawable callback. start and
 * stop switch that loop on and off; alpha and colour filter go straight to the paint.
 */
package app.ui.loading

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * A white arc turning around the centre of the bounds while started.
 */
class LoadingDrawable : Drawable(), Animatable, Runnable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }
    private val oval = RectF()
    private var running = false
    private var angle = 0f

    override fun draw(canvas: Canvas) {
        // The radius is half the shorter side minus the stroke width, so the stroke stays inside
        // the bounds. For example, 48 by 40 bounds give 20 - 6 = 14.
        val size = minOf(bounds.width(), bounds.height()) / 2f - paint.strokeWidth
        // Bounds too small for the stroke draw nothing.
        if (size <= 0) return
        oval.set(bounds.exactCenterX() - size, bounds.exactCenterY() - size,
            bounds.exactCenterX() + size, bounds.exactCenterY() + size)
        canvas.drawArc(oval, angle, 270f, false, paint)
    }

    override fun run() {
        // 12 degrees per frame, every 16 ms, is 30 frames per turn, about half a second.
        angle = (angle + 12f) % 360f
        invalidateSelf()
        // It reschedules only while running, so stop ends the loop.
        if (running) scheduleSelf(this, SystemClock.uptimeMillis() + 16)
    }

    override fun start() {
        // Guards against scheduling a second loop alongside the first.
        if (running) return
        running = true
        // Scheduling goes through the drawable's callback; with no callback attached, nothing
        // runs.
        scheduleSelf(this, SystemClock.uptimeMillis() + 16)
    }

    override fun stop() {
        running = false
        unscheduleSelf(this)
    }

    override fun isRunning() = running

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    /** The height a list gives the indicator, 24dp. */
    val height: Int get() = com.dormelia.salad.core.utils.DensityUtils.dp(24)
}
