/*
 * Shared easing curves plus View helpers that post fade and slide-fade runnables to the view, so
 * each animation starts later from its message queue rather than inside the call.
 */
package app.animation

import android.view.View
import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/**
 * Each curve is a cubic Bézier built on first read; with NONE locking, read these from one thread
 * only.
 */
val fastOutSlowIn: Interpolator by lazy(LazyThreadSafetyMode.NONE) {
    PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f)
}
val linearOutSlowIn: Interpolator by lazy(LazyThreadSafetyMode.NONE) {
    PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f)
}
val fastOutLinearIn: Interpolator by lazy(LazyThreadSafetyMode.NONE) {
    PathInterpolatorCompat.create(0.4f, 0f, 1f, 1f)
}

fun View.alphaIn(onEnd: (() -> Unit)? = null,
                 onStart: (() -> Unit)? = null,
                 duration: Long = 300) {
    post(FadeIn(this, duration, onEnd, onStart))
}

fun View.alphaOut(onEnd: (() -> Unit)? = null,
                  onStart: (() -> Unit)? = null,
                  duration: Long = 300) {
    post(FadeOut(this, duration, onEnd, onStart))
}

fun View.topAlphaOut(onEnd: (() -> Unit)? = null,
                     onStart: (() -> Unit)? = null,
                     translateFactor: Float = 1f,
                     duration: Long = 300) {
    post(SlideFadeOut(this, translateFactor, duration, onEnd, onStart))
}
