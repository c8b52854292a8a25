/*
 * Runnable that slides a view downward while fading it out, then removes it from layout, with
 * optional callbacks.
 */
package app.animation

import android.view.View
import android.view.animation.DecelerateInterpolator

class SlideFadeOut(private val view: View,
                   private val translateFactor: Float,
                   private val duration: Long,
                   private val onEnd: (() -> Unit)? = null,
                   private val onStart: (() -> Unit)? = null
) : Runnable {
    override fun run() {
        // Target offset is height over the factor, read when this runs: factor 1 on a 200px view
        // ends 200px lower.
        view.animate()
            .translationY(view.height / translateFactor)
            .alpha(0f).setDuration(duration).setInterpolator(DecelerateInterpolator())
            .withEndAction {
                view.visibility = View.GONE
                onEnd?.invoke()
            }
            .withStartAction {
                onStart?.invoke()
            }
            .start()
    }
}
