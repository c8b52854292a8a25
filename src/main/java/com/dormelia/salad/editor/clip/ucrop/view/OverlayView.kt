/*
 * Keeps the crop frame rect, dims everything around it and outlines it in white. setCropRect
 * copies the rect in, hands the listener a separate copy and redraws. getCropViewRect also returns
 * a copy, so no caller shares the stored rect. reset empties the rect.
 */
package com.dormelia.salad.editor.clip.ucrop.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dormelia.salad.editor.clip.ucrop.callback.OverlayViewChangeListener

/**
 * Dims everything but the crop frame (the clip's hole in the template), which it outlines.
 */
class OverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val cropViewRect = RectF()
    private var dimmedColor = Color.argb(150, 0, 0, 0)
    private var listener: OverlayViewChangeListener? = null
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // A 2 dp outline, converted to pixels.
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun processStyledAttributes(a: TypedArray) {
    }

    fun setDimmedColor(color: Int) {
        dimmedColor = color
    }

    fun setOverlayViewChangeListener(listener: OverlayViewChangeListener) {
        this.listener = listener
    }

    fun getCropViewRect(): RectF = RectF(cropViewRect)

    fun setCropRect(rect: RectF) {
        cropViewRect.set(rect)
        // The listener gets its own copy, so changes it makes do not reach cropViewRect.
        listener?.onCropRectChanged(RectF(rect))
        invalidate()
    }

    /** The image moved; the frame stays where the template has its hole. */
    fun onImageSizeChanged(rect: RectF) {
        invalidate()
    }

    fun reset() {
        cropViewRect.setEmpty()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // The clip excludes the frame, so only the outside is dimmed. After reset the rect is
        // empty, nothing is excluded, and the whole view is dimmed.
        canvas.clipOutPath(Path().apply { addRect(cropViewRect, Path.Direction.CW) })
        canvas.drawColor(dimmedColor)
        // Restoring first removes the clip, so the outline can draw on the frame's edge.
        canvas.restore()
        canvas.drawRect(cropViewRect, framePaint)
    }
}
