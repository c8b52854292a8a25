/*
 * Shows a LoadingDrawable stretched over the whole view. The drawable's bounds follow the view's
 * size, it is painted on each onDraw, and show starts or stops it.
 */
package com.dormelia.salad.home.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import app.ui.loading.LoadingDrawable

class VideoLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Making this view the drawable's callback sends its invalidation requests here, so the view
     * redraws when the drawable changes.
     */
    private val loadingDrawable = LoadingDrawable().apply {
        callback = this@VideoLoadingView
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.let {
            loadingDrawable.draw(it)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        loadingDrawable.setBounds(0, 0, w, h)
    }

    fun show(show: Boolean) {
        if (show) {
            loadingDrawable.start()
        } else {
            loadingDrawable.stop()
        }
    }

    /**
     * Android only honours invalidation from drawables this method accepts, so the loading
     * drawable must be recognised here.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return who == loadingDrawable || super.verifyDrawable(who)
    }
}
