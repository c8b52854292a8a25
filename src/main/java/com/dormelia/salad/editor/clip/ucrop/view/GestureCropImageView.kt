/*
 * Turns touches into matrix changes on the image. The scale detector scales about the fingers'
 * focus point, and the gesture detector moves the image by each scroll step. Both go through
 * postTransform, which applies the change to a copy of the current matrix and sets it, so the
 * listener hears of every new image rect. onTouchEvent feeds every event to both detectors and
 * always consumes it.
 */
package com.dormelia.salad.editor.clip.ucrop.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * The picture under the crop frame: one finger moves it, two fingers scale it (rotation only
 * when enabled, which the editor never does).
 */
class GestureCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TransformImageView(context, attrs) {

    private var rotateEnabled = true
    private val cropRect = RectF()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is relative to the previous event, so repeated postScale calls multiply
            // up to the pinch's total.
            postTransform { postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY) }
            return true
        }
    })

    private val moveDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceX is the previous position minus the current one, hence the minus sign: a
            // finger moving right by 10 gives -10 and translates the image by +10.
            postTransform { postTranslate(-distanceX, -distanceY) }
            return true
        }
    })

    fun processStyledAttributes(a: TypedArray) {
    }

    fun setRotateEnabled(enabled: Boolean) {
        rotateEnabled = enabled
    }

    fun setCropRect(rect: RectF) {
        cropRect.set(rect)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        moveDetector.onTouchEvent(event)
        return true
    }
}
