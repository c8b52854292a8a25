/*
 * Acts as an animation end listener that sets the dialog fragment's animationState back to 0 and
 * then runs a caller's callback; the other callbacks do nothing.
 */
package ui.common

import android.animation.Animator
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment

class MaterialDialogAnimListener(
    private val coreMaterialDialogFragment: CoreMaterialDialogFragment,
    private val callback: () -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // The reset comes first, so the callback already sees state 0.
        coreMaterialDialogFragment.animationState = 0
        callback.invoke()
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }
}
