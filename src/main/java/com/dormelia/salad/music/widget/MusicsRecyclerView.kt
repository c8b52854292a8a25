/*
 * Draws a loading drawable across the bottom strip of one adapter position's item, on top of the
 * list. showLoadingAt records the position, resets the scroll total, takes the item's decorated
 * bounds and starts the drawable. draw shifts the canvas by the scroll since then, so the drawable
 * follows the item. hideLoading stops the drawable, clears the state and redraws.
 */
package com.dormelia.salad.music.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.ui.loading.LoadingDrawable

class MusicsRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The callback routes the drawable's invalidations to this view, which verifyDrawable accepts.
     */
    private val loadingDrawable = LoadingDrawable().apply {
        callback = this@MusicsRecyclerView
    }
    /**
     * -1 means no loading is shown, and draw then skips the drawable.
     */
    private var targetPosition = -1
    private var boundsGet = false
    private var childBounds = Rect()
    /**
     * Sum of dy since showLoadingAt, the moment the bounds were captured.
     */
    private var totalScrolledY = 0

    init {
        // Without this the view would skip its own draw, and the override would never paint the
        // drawable.
        setWillNotDraw(false)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        totalScrolledY += dy
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (targetPosition == -1) {
            return
        }
        canvas.save()
        // Example: bounds captured with bottom 600; after the list scrolls down 100 px the
        // drawable is drawn with bottom 500, still on the item.
        canvas.translate(0f, -totalScrolledY.toFloat())
        loadingDrawable.draw(canvas)
        canvas.restore()
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who == loadingDrawable || super.verifyDrawable(who)
    }

    fun showLoadingAt(position: Int) {
        if (position < 0) {
            return
        }
        this.targetPosition = position
        this.boundsGet = false
        // Bounds are taken fresh for the new position, so scroll counted before them must not
        // carry over.
        this.totalScrolledY = 0
        configLoadingDrawableBounds()
        loadingDrawable.start()
    }

    fun hideLoading() {
        loadingDrawable.stop()
        targetPosition = -1
        boundsGet = false
        totalScrolledY = 0
        invalidate()
    }

    private fun configLoadingDrawableBounds() {
        if (targetPosition == -1) {
            return
        }
        // Bounds are cached after the first lookup. If the item view is not attached, this returns
        // and the drawable's bounds stay unchanged.
        if (!boundsGet || childBounds.isEmpty) {
            val layoutManager = layoutManager ?: return
            val currentItemView = layoutManager.findViewByPosition(targetPosition) ?: return
            getDecoratedBoundsWithMargins(currentItemView, childBounds)
            boundsGet = true
        }
        // Spans the padded width when clipToPadding is set, otherwise the full width.
        val left = if (clipToPadding) paddingLeft else 0
        val right = if (clipToPadding) width - paddingRight else width
        val bottom = childBounds.bottom
        // The drawable takes its own height above the item's bottom edge.
        val top = bottom - loadingDrawable.height
        loadingDrawable.setBounds(left, top, right, bottom)
    }
}
