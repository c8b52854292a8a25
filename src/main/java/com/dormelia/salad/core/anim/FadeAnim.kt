/*
 * Fade-in and fade-out helpers built on ViewPropertyAnimator.
 */
package com.dormelia.salad.core.anim

import android.view.View

/** Fades the view in and makes it visible. */
fun View.show(duration: Long = 200L) {
    // Cancelling drops a running hide, whose end action runs only on normal completion, so the
    // view is not set to GONE after being shown.
    animate().cancel()
    if (visibility != View.VISIBLE) alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).start()
}

/** Fades the view out, then makes it gone. */
fun View.hide(duration: Long = 200L) {
    animate().cancel()
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
}
