/*
 * An image view that plays the frame animation from home_loading. show() and hide() tie its
 * visibility to starting and stopping that animation.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.R
import kotlin.jvm.JvmOverloads

class HomeLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The cast throws if home_loading is not an animation-list drawable.
     */
    private val loadingDrawable: AnimationDrawable =
        ContextCompat.getDrawable(
            context, R.drawable.home_loading
        ) as AnimationDrawable

    init {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setImageDrawable(loadingDrawable)
    }

    fun show() {
        visibility = VISIBLE
        loadingDrawable.start()
    }

    fun hide() {
        visibility = GONE
        loadingDrawable.stop()
    }

    /**
     * Stops the animation when the view leaves the window. hide() runs before the superclass
     * callback.
     */
    override fun onDetachedFromWindow() {
        hide()
        super.onDetachedFromWindow()
    }
}
