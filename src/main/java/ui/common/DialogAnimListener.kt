/*
 * Sets the dialog fragment's animationState back to 0 when an animator finishes; start, repeat and
 * cancel do nothing, though a cancelled Animator still reports its end afterwards.
 */
package ui.common

import android.animation.Animator
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment

class DialogAnimListener(
    val coreMaterialDialogFragment: CoreMaterialDialogFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        coreMaterialDialogFragment.animationState = 0
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }
}
