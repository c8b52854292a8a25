/*
 * Runnable that calls a long-click listener and stores its answer in a shared BooleanRef for the
 * caller.
 */
package app.touch

import android.view.HapticFeedbackConstants
import android.view.View
import kotlin.jvm.internal.Ref

class LongClickRunnable(
    private val view: View,
    private val longClickListener: ((v: View) -> Boolean)?,
    private val result: Ref.BooleanRef
) : Runnable {

    override fun run() {
        if (longClickListener != null && view.isLongClickable) {
            result.element = longClickListener.invoke(view)
            // Haptic feedback comes only when the listener reports the long click as handled. If
            // the listener is skipped, the result is left unchanged.
            if (result.element)
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }
    }
}
