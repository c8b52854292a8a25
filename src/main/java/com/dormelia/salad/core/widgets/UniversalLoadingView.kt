/*
 * An image view that plays the universal_loading frame animation; show and hide change visibility
 * and start or stop the animation together.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.R

class UniversalLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val loadingDrawable = ContextCompat.getDrawable(context, R.drawable.universal_loading) as AnimationDrawable

    init {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setImageDrawable(loadingDrawable)
    }

    fun hide() {
        visibility = GONE
        loadingDrawable.stop()
    }

    override fun onDetachedFromWindow() {
        // Detaching also calls hide, which stops the animation and leaves the view GONE, so a
        // re-attached view stays hidden until show is called.
        hide()
        super.onDetachedFromWindow()
    }

    fun show() {
        visibility = VISIBLE
        loadingDrawable.start()
    }
}
