/*
 * Runnable that fires a click listener on a view and plays the click sound.
 */
package app.touch

import android.view.SoundEffectConstants
import android.view.View

class ClickRunnable(private val view: View, private val clickListener: ((v: View) -> Unit)?) : Runnable {

    override fun run() {
        // Does nothing without a listener or when the view isn't clickable.
        if (clickListener != null && view.isClickable) {
            clickListener.invoke(view)
            view.playSoundEffect(SoundEffectConstants.CLICK)
        }
    }
}
