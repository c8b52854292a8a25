/*
 * Draws a selection marker over a thumbnail in one of two styles chosen by shadowStyle: a dark
 * mask where the whole view fades in, or a white edge drawable whose alpha switches on. The number
 * shown comes from updateNum, so callers set it before any showSelect call. reset returns either
 * style to its blank state, and it is called by the style setter, showDefault, showSelectDirect
 * and showUnSelectable.
 */
package com.dormelia.salad.editor.album.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.dormelia.salad.editor.R

class CheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        const val UNCHECKED = Int.MIN_VALUE // choose the min value for Integer
    }

    private val tvCheckViewNum: TextView
    private val vMask: View

    private val colorSelect: Int = ContextCompat.getColor(context, R.color.black_50)
    private val colorUnSelectable: Int = ContextCompat.getColor(context, R.color.white_60)
    /**
     * mutate gives this view its own drawable state, so changing its alpha does not alter other
     * drawables loaded from the same resource.
     */
    private val whiteEdge: Drawable =
        ContextCompat.getDrawable(context, R.drawable.album_bg_check_view_edge)!!
            .mutate()

    // When false, a white edge drawable is shown instead of the dark mask
    var shadowStyle: Boolean = true
        set(value) {
            field = value
            // Calling reset switches the mask and alpha to the new style's blank look right away.
            reset()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.album_widget_checkview, this)
        alpha = if (shadowStyle) 0f else 1f

        tvCheckViewNum = findViewById(R.id.tvAlbumCheckViewNum)
        vMask = findViewById(R.id.vAlbumCheckViewMask)
    }

    /**
     * mNum holds UNCHECKED until updateNum is called.
     */
    private var mNum = UNCHECKED

    /**
     * In shadow style the whole view goes invisible through alpha 0 and the mask clears. In edge
     * style the view stays opaque and only the edge drawable is hidden. The number text is cleared
     * in both styles.
     */
    private fun reset() {
        alpha = if (shadowStyle) 0f else 1f
        tvCheckViewNum.text = null
        if (shadowStyle) {
            vMask.setBackgroundColor(Color.TRANSPARENT)
        } else {
            whiteEdge.alpha = 0
            vMask.background = whiteEdge
        }
    }

    private fun ViewPropertyAnimator.showAnimation() {
        duration = 200
        interpolator = FastOutSlowInInterpolator()
        start()
    }

    fun hideNum() {
        tvCheckViewNum.visibility = GONE
    }

    fun showDefault() {
        reset()
    }

    fun showNum() {
        tvCheckViewNum.visibility = VISIBLE
    }

    /**
     * Only shadow style animates: alpha runs from its current value to 1 over 200 ms. Edge style
     * switches at once.
     */
    fun showSelectAnimation() {
        tvCheckViewNum.text = "$mNum"
        if (shadowStyle) {
            vMask.setBackgroundColor(colorSelect)
            animate()
                .alpha(1f)
                .showAnimation()
        } else {
            whiteEdge.alpha = 255
            vMask.background = whiteEdge
        }

    }

    /**
     * Reaches the same end state as showSelectAnimation without animating, and reset first clears
     * anything left from before.
     */
    fun showSelectDirect() {
        reset()
        alpha = 1f
        tvCheckViewNum.text = "$mNum"
        if (shadowStyle) {
            vMask.setBackgroundColor(colorSelect)
        } else {
            whiteEdge.alpha = 255
            vMask.background = whiteEdge
        }
    }

    /**
     * In shadow style only the view fades out, and the text and mask color stay until the next
     * reset or select.
     */
    fun showUnSelectAnimation() {
        if (shadowStyle) {
            animate()
                .alpha(0f)
                .showAnimation()
        } else {
            tvCheckViewNum.text = null
            whiteEdge.alpha = 0
            vMask.background = whiteEdge
        }
    }

    /**
     * Sets a white_60 mask color. In edge style this replaces the edge drawable as the background.
     */
    fun showUnSelectable() {
        reset()
        alpha = 1f
        vMask.setBackgroundColor(colorUnSelectable)
    }

    /**
     * Only stores the number, which is shown on the next showSelect call.
     */
    fun updateNum(num: Int) {
        mNum = num
    }
}
