/*
 * Shows a placeholder image that shimmers while content is pending. An image view filling the
 * frame and an alpha-highlight shimmer are both built lazily, and init reads each of them, so both
 * exist once construction ends. configImageView and configShimmer run a caller's lambda on the
 * image or on this layout and return this, so calls can be chained.
 */
package com.dormelia.salad.home.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dormelia.salad.home.R
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout

class ShimmerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShimmerFrameLayout(context, attrs, defStyleAttr) {

    private object ShimmerBuilderFactory : () -> Shimmer {
        override fun invoke(): Shimmer {
            // The highlight sweep lasts 1500 ms and repeats with no pause between runs.
            return Shimmer.AlphaHighlightBuilder().setBaseAlpha(0.5f).setHighlightAlpha(1f).setDuration(1500).setRepeatDelay(0).run {
                // Tilt of the highlight
                setTilt(25f)
                build()
            }
        }
    }

    /**
     * Used as the lazy initializer, so the image view is created with this layout's context on
     * first read of image.
     */
    private class ShimmerPlaceholderFactory(
        private val context: Context
    ) : () -> AppCompatImageView {
        override fun invoke(): AppCompatImageView {
            return AppCompatImageView(context).apply {
                adjustViewBounds = true
                setImageResource(R.drawable.home_placeholder_icon)
            }
        }
    }

    private val shimmerBuilder: Shimmer by lazy(ShimmerBuilderFactory)

    val image: AppCompatImageView by lazy(ShimmerPlaceholderFactory(context))

    init {
        // Reading image here forces its lazy, so the placeholder is attached at full size before
        // any caller can configure it.
        addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setShimmer(shimmerBuilder)
    }

    fun configImageView(config: AppCompatImageView.() -> Unit): ShimmerImageView {
        config(image)
        return this
    }

    fun configShimmer(config: ShimmerFrameLayout.() -> Unit): ShimmerImageView {
        config(this)
        return this
    }
}
