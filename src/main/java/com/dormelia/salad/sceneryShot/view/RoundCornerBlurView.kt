/*
 * Draws the blurred backdrop inside a path with per-corner radii, then tints the same shape with
 * the overlay colour; setCornerRadius changes the radii and requests a redraw.
 */
package com.dormelia.salad.sceneryShot.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet

import com.dormelia.salad.core.widgets.blur.RealtimeBlurView

class RoundCornerBlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) :
    RealtimeBlurView(context, attrs, defStyleAttr) {

    private val rectF = RectF()
    private val path = Path()
    /**
     * Eight values, an x and a y radius for each corner clockwise from top-left, as
     * Path.addRoundRect expects.
     */
    private val radiusArray = FloatArray(8) { 0f }
    private val paint = Paint()
    private val shaderMatrix = Matrix()

    override fun drawBlurredBitmap(canvas: Canvas, blurredBitmap: Bitmap?, overlayColor: Int) {
        // A null bitmap draws nothing, not even the overlay.
        if (null != blurredBitmap) {
            rectF.right = width.toFloat()
            rectF.bottom = height.toFloat()
            val shader = BitmapShader(blurredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            shaderMatrix.reset()
            // Stretches the bitmap to fill the view, e.g. a 75x50 bitmap in a 300x200 view is
            // scaled by 4 on both axes.
            shaderMatrix.postScale(rectF.width() / blurredBitmap.width, rectF.height() / blurredBitmap.height)
            shader.setLocalMatrix(shaderMatrix)
            path.reset()
            path.addRoundRect(rectF, radiusArray, Path.Direction.CW)
            paint.reset()
            paint.isAntiAlias = true
            paint.shader = shader
            canvas.drawPath(path, paint)

            // Reset drops the shader so the overlay paints as a solid colour clipped to the same
            // rounded shape.
            paint.reset()
            paint.isAntiAlias = true
            paint.color = overlayColor
            canvas.drawPath(path, paint)
        }
    }

    fun setCornerRadius(
        topLeft: Float = 0F,
        topRight: Float = 0F,
        bottomRight: Float = 0F,
        bottomLeft: Float = 0F
    ) {
        // Each corner gets equal x and y radii; all zeros give square corners.
        radiusArray[0] = topLeft
        radiusArray[1] = topLeft
        radiusArray[2] = topRight
        radiusArray[3] = topRight
        radiusArray[4] = bottomRight
        radiusArray[5] = bottomRight
        radiusArray[6] = bottomLeft
        radiusArray[7] = bottomLeft
        invalidate()
    }
}
