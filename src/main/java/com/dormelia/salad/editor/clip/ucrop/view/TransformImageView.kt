/*
 * Keeps its own copy of the image matrix in matrixValue and routes every change through
 * setImageMatrix. That method stores the matrix, applies it, and reports the drawable's bounds
 * mapped by it. setImageUri decodes the stream on the calling thread, resets the matrix and
 * applies it through super, so a load reports onLoadComplete instead of a rect change. Subclasses
 * change the placement with postTransform.
 */
package com.dormelia.salad.editor.clip.ucrop.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image placed by a matrix; tells its listener when the image is loaded and where the image
 * lies after each change of the matrix.
 */
open class TransformImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    interface TransformImageListener {
        fun onImageRectChanged(rect: RectF)

        fun onLoadComplete()
    }

    private var listener: TransformImageListener? = null
    protected val matrixValue = Matrix()

    init {
        // ImageView applies the image matrix only in MATRIX scale type.
        scaleType = ScaleType.MATRIX
    }

    fun setTransformImageListener(listener: TransformImageListener) {
        this.listener = listener
    }

    /** A copy of the matrix that places the image now. */
    val currentImageMatrix: Matrix
        get() = Matrix(matrixValue)

    override fun setImageMatrix(matrix: Matrix) {
        matrixValue.set(matrix)
        super.setImageMatrix(matrix)
        // No drawable means no rect and no callback.
        imageRect()?.let { listener?.onImageRectChanged(it) }
    }

    fun setImageUri(uri: Uri) {
        // A stream that cannot be opened, or an image that cannot be decoded, returns before
        // anything changes.
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        matrixValue.reset()
        setImageBitmap(bitmap)
        super.setImageMatrix(matrixValue)
        listener?.onLoadComplete()
    }

    protected fun postTransform(change: Matrix.() -> Unit) {
        // Assigning imageMatrix calls the setImageMatrix override above, so the stored copy and
        // the listener stay in step.
        imageMatrix = Matrix(matrixValue).apply(change)
    }

    private fun imageRect(): RectF? {
        val d = drawable ?: return null
        // Maps the drawable's bounds into view coordinates. A 100 by 50 image scaled by 2 and then
        // moved by 10 covers (10, 10) to (210, 110).
        return RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()).also { matrixValue.mapRect(it) }
    }
}
