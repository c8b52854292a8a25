/*
 * Runnable that fades a view from its current alpha to fully opaque, with optional start and end
 * callbacks.
 */
package app.animation

import android.view.View
import android.view.animation.DecelerateInterpolator

class FadeIn(private val view: View,
             private val duration: Long,
             private val onEnd: (() -> Unit)? = null,
             private val onStart: (() -> Unit)? = null
) : Runnable {
    override fun run() {
        view.animate()
            .alpha(1f).setDuration(duration).setInterpolator(DecelerateInterpolator())
            .withEndAction {
                onEnd?.invoke()
            }
            .withStartAction {
                // Made visible only when the animation starts, so a hidden view stays hidden until
                // then.
                view.visibility = View.VISIBLE
                onStart?.invoke()
            }
            .start()
    }
}
