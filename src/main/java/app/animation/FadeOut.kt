/*
 * Runnable that fades a view from its current alpha to transparent, with optional start and end
 * callbacks.
 */
package app.animation

import android.view.View
import android.view.animation.DecelerateInterpolator

class FadeOut(private val view: View,
              private val duration: Long,
              private val onEnd: (() -> Unit)? = null,
              private val onStart: (() -> Unit)? = null
) : Runnable {
    override fun run() {
        view.animate()
            .alpha(0f).setDuration(duration).setInterpolator(DecelerateInterpolator())
            .withEndAction {
                // Removed from layout only after the fade completes; if the animation is
                // cancelled, the end action is skipped and the view stays.
                view.visibility = View.GONE
                onEnd?.invoke()
            }
            .withStartAction {
                onStart?.invoke()
            }
            .start()
    }
}
