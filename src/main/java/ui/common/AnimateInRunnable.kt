/*
 * Slides a view up from one view height below its resting place while fading it in, over the
 * dialog fragment's show duration, then runs an optional callback.
 */
package ui.common

import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.dormelia.salad.core.arch.CoreDialogFragment

class AnimateInRunnable(private val coreDialogFragment: CoreDialogFragment, private val view: View, private val callback: (() -> Unit)?): Runnable {
    override fun run() {
        // The offset is the measured height, so a view that has no height yet only fades in.
        view.translationY = view.height.toFloat()
        view.alpha = 0f
        view.animate().translationY(0f).alpha(1f)
            .setDuration(coreDialogFragment.showAnimDuration)
            .setInterpolator(FastOutSlowInInterpolator())
            .withEndAction {
                callback?.invoke()
            }.start()
    }
}
