/*
 * Stacks a GestureCropImageView under an OverlayView and keeps the two in step. setData turns the
 * clip's mask fields into the overlay's crop rectangle and loads the image. When loading finishes,
 * the image matrix is scaled and moved to match the clip's picture fields. Crop changes on the
 * overlay go to the image view, and image rect changes are saved in currentImageRect, which
 * clipResult reports.
 */
package com.dormelia.salad.editor.clip.ucrop.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.salad.clip.SaladClipData
import app.salad.clip.SaladClipResult
import com.dormelia.salad.editor.clip.ucrop.callback.OverlayViewChangeListener
import com.dormelia.salad.editor.R
import java.io.File

class UCropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The setter is private because resetCropImageView swaps in a new instance, so a reference
     * taken earlier may point to a view that has been removed.
     */
    var cropImageView: GestureCropImageView = GestureCropImageView(context)
        private set
    val overlayView: OverlayView = OverlayView(context)

    /**
     * Kept so onLoadComplete can place the image once loading ends; while it is null the loaded
     * image is left where it is.
     */
    private var clipData: SaladClipData? = null
    /**
     * Until the first onImageRectChanged call this rect is empty, so clipResult reports zeros.
     */
    private var currentImageRect = RectF()

    init {
        cropImageView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        overlayView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(cropImageView)
        // Added after the image view, so the overlay draws on top of it.
        addView(overlayView)
        val a = context.obtainStyledAttributes(attrs, R.styleable.UCropView)
        overlayView.processStyledAttributes(a)
        cropImageView.processStyledAttributes(a)
        a.recycle()
        // Set after processStyledAttributes, so this dimmed color is applied last.
        overlayView.setDimmedColor(ContextCompat.getColor(context, R.color.editor_edit_bg_60))
        cropImageView.setRotateEnabled(false)
        setListenersToViews()
    }

    private fun setListenersToViews() {
        cropImageView.setTransformImageListener(object : TransformImageView.TransformImageListener {
            override fun onImageRectChanged(rect: RectF) {
                currentImageRect = rect
                overlayView.onImageSizeChanged(rect)
            }

            override fun onLoadComplete() {
                val clipData = clipData ?: return
                val drawable = cropImageView.drawable
                val initWidth = drawable.intrinsicWidth
                // The drawable's width is scaled to picWidth: for example, picWidth 540 and
                // intrinsicWidth 1080 give a factor of 0.5. postScale and postTranslate act after
                // the current matrix, so the offset by picStartX/picStartY is not scaled.
                val factor = clipData.picWidth.toFloat() / initWidth.toFloat()
                val matrix: Matrix = cropImageView.currentImageMatrix
                matrix.postScale(factor, factor)
                matrix.postTranslate(clipData.picStartX, clipData.picStartY)
                cropImageView.imageMatrix = matrix
            }
        })

        overlayView.setOverlayViewChangeListener(object : OverlayViewChangeListener {
            override fun onCropRectChanged(cropRect: RectF) {
                cropImageView.setCropRect(cropRect)
            }
        })
    }

    /**
     * Left and top stay floats, while width and height are cut down by toInt: a width of 300.7
     * becomes 300.
     */
    val clipResult: SaladClipResult
        get() = SaladClipResult(
            currentImageRect.left,
            currentImageRect.top,
            currentImageRect.width().toInt(),
            currentImageRect.height().toInt()
        )

    fun reset() {
        cropImageView.setImageDrawable(null)
        overlayView.reset()
    }

    fun resetCropImageView() {
        // The new view goes in at index 0 so it stays under the overlay. The listeners are set
        // again because they were bound to the old view, and the crop rect is copied from the
        // overlay.
        removeView(cropImageView)
        cropImageView = GestureCropImageView(context)
        setListenersToViews()
        cropImageView.setCropRect(overlayView.getCropViewRect())
        addView(cropImageView, 0)
    }

    fun setData(clipData: SaladClipData) {
        this.clipData = clipData
        // The mask is given as a start point plus a size: maskStartX 10 with maskWidth 100 gives
        // left 10 and right 110.
        val cropRect = RectF(
            clipData.maskStartX,
            clipData.maskStartY,
            clipData.maskStartX + clipData.maskWidth,
            clipData.maskStartY + clipData.maskHeight
        )
        overlayView.setCropRect(cropRect)
        // Only a content scheme is kept as a URI. Anything else, such as a plain path like
        // /sdcard/a.jpg that has no scheme, is treated as a file path.
        val uri = if (Uri.parse(clipData.resourceUri).scheme == "content") {
            Uri.parse(clipData.resourceUri)
        } else {
            Uri.fromFile(File(clipData.resourceUri))
        }
        cropImageView.setImageUri(uri)
    }

    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }

}
