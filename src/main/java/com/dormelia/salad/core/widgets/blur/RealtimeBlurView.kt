/*
 * Blurs whatever the window draws behind this view, once per frame. While the view is attached, a
 * pre-draw listener on the root view's tree calls capture. capture draws the whole root into a
 * small bitmap, shifted so that this view's top-left corner lands at the bitmap origin, and
 * box-blurs that bitmap in place. onDraw then stretches the last blurred bitmap over the view and
 * paints the overlay colour on top. The capturing flag is true only while the root draws into the
 * capture, and it makes this view skip its own drawing so the capture never contains the view
 * itself.
 */
package com.dormelia.salad.core.widgets.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

/**
 * A view that shows, blurred, what its window draws behind it, under an overlay colour. Before
 * each frame it draws the window into a bitmap downsampled by [downsampleFactor] (skipping
 * itself), box-blurs it by [blurRadius] and draws the result in its own bounds.
 */
open class RealtimeBlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * The view's size is divided by this to get the capture size, so 4 on a 200 by 100 view gives
     * a 50 by 25 bitmap to blur.
     */
    var downsampleFactor = 4f
    /**
     * Counts pixels on each side, measured at capture size. After the bitmap is stretched back to
     * full size, the visible blur therefore grows with downsampleFactor.
     */
    var blurRadius = 4
    /**
     * The literal is larger than Int.MAX_VALUE, so Kotlin types it as a Long; toInt keeps its low
     * 32 bits as an ARGB colour.
     */
    var overlayColor = 0x99202020.toInt()

    private var blurredBitmap: Bitmap? = null
    /**
     * Read by draw; it is true only between the start and end of root.draw inside capture.
     */
    private var capturing = false
    /**
     * Both arrays are reused on every capture, so each frame reads locations without allocating
     * new arrays.
     */
    private val location = IntArray(2)
    private val rootLocation = IntArray(2)
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val dst = Rect()

    /**
     * Returns true so the frame always goes ahead. Hidden or zero-sized views skip the capture,
     * because a zero width would divide by zero in the scale step.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isShown && width > 0 && height > 0) capture()
        true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener goes on the root view's tree because capture draws the root;
        // onDetachedFromWindow removes it from that same tree.
        rootView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        rootView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        // Until the next capture, onDraw gets null and paints only the overlay colour.
        blurredBitmap = null
        super.onDetachedFromWindow()
    }

    private fun capture() {
        val root = rootView
        // The size is truncated and then clamped to at least 1, so a 3-pixel-wide view with factor
        // 4 still gets a 1-pixel-wide bitmap.
        val w = (width / downsampleFactor).toInt().coerceAtLeast(1)
        val h = (height / downsampleFactor).toInt().coerceAtLeast(1)
        // A new bitmap is made every frame, and the previous blurred one is replaced at the end of
        // capture.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        getLocationInWindow(location)
        root.getLocationInWindow(rootLocation)
        val canvas = Canvas(bitmap)
        // Scales the view-sized coordinates down to the bitmap, for example 50 / 200 = 0.25
        // horizontally.
        canvas.scale(w.toFloat() / width, h.toFloat() / height)
        // Shifts by the root's position minus this view's position. With the root at (0, 0) and
        // the view at (0, 300), the shift is -300, so the root's row 300 lands on the bitmap's top
        // row.
        canvas.translate((rootLocation[0] - location[0]).toFloat(), (rootLocation[1] - location[1]).toFloat())
        capturing = true
        // The finally block resets the flag even if drawing throws; a flag stuck at true would
        // keep this view from ever drawing again.
        try {
            root.draw(canvas)
        } finally {
            capturing = false
        }
        // boxBlur writes into the same bitmap and returns it, so no second bitmap is made.
        blurredBitmap = boxBlur(bitmap, blurRadius)
    }

    override fun draw(canvas: Canvas) {
        // not drawn into its own capture
        if (!capturing) super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Runs after the background is drawn, so the blur and overlay cover it.
        drawBlurredBitmap(canvas, blurredBitmap, overlayColor)
    }

    /** Draws the blurred bitmap over the whole view, then the overlay colour on top. */
    protected open fun drawBlurredBitmap(canvas: Canvas, blurredBitmap: Bitmap?, overlayColor: Int) {
        // There is no bitmap before the first capture or after a detach; in that case only the
        // overlay colour is painted.
        if (blurredBitmap != null) {
            dst.set(0, 0, width, height)
            // The null source rect means the whole bitmap is used. Stretching it to the view's
            // size makes the small capture fill the view, and the filter flag on paint smooths the
            // upscaling.
            canvas.drawBitmap(blurredBitmap, null, dst, paint)
        }
        canvas.drawColor(overlayColor)
    }

    /**
     * Copies the pixels into an int array, blurs them in two passes through tmp, and writes the
     * result back into the bitmap.
     */
    private fun boxBlur(bitmap: Bitmap, radius: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val src = IntArray(w * h)
        bitmap.getPixels(src, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        // a horizontal pass then a vertical one, each averaging 2 * radius + 1 pixels per channel
        blurPass(src, tmp, w, h, radius, 1, w)
        // Vertical pass, back into src: each of the w lines is a column of h pixels, a step of w
        // moves down the column, and a line step of 1 moves to the next column.
        blurPass(tmp, src, h, w, radius, w, 1)
        bitmap.setPixels(src, 0, w, 0, 0, w, h)
        return bitmap
    }

    /**
     * Each pixel becomes the average of the window from i - radius to i + radius, clipped to the
     * ends of its line. With radius 4, pixel 0 averages 5 pixels while a middle pixel averages 9;
     * with radius 0 each pixel is copied unchanged. Each pixel costs about 2 * radius + 1 reads
     * per pass.
     */
    private fun blurPass(input: IntArray, output: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                for (k in maxOf(0, i - radius)..minOf(length - 1, i + radius)) {
                    val c = input[base + k * step]
                    // ushr reads alpha without sign extension; shr followed by masking with 0xff
                    // isolates each colour channel.
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
                }
                // Integer division keeps every channel within 0..255, so shifting the channels
                // back into place never carries into a neighbouring channel.
                output[base + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }
}
