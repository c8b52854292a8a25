/*
 * Runnable that moves a view below its resting place, then slides it back up to zero translation
 * while fading it in, with optional callbacks.
 */
package app.animation

import android.view.View
import android.view.animation.DecelerateInterpolator

class SlideFadeIn(private val view: View,
                  private val translateFactor: Float,
                  private val duration: Long,
                  private val onEnd: (() -> Unit)? = null,
                  private val onStart: (() -> Unit)? = null
) : Runnable {
    override fun run() {
        // Offset is height over the factor: a 200px view with factor 2 starts 100px lower, and a
        // larger factor gives a shorter slide.
        view.translationY = view.height / translateFactor
        view.animate()
            .translationY(0f)
            .alpha(1f).setDuration(duration).setInterpolator(DecelerateInterpolator())
            .withEndAction {
                onEnd?.invoke()
            }
            .withStartAction {
                view.visibility = View.VISIBLE
                onStart?.invoke()
            }
            .start()
    }
}
