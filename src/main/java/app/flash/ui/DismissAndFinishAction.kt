/*
 * A reusable dialog callback that dismisses the given DialogFragment and then finishes the
 * FlashActivity.
 */
package app.flash.ui

import androidx.fragment.app.DialogFragment
import com.dormelia.salad.flash.FlashActivity

class DismissAndFinishAction(private val activity: FlashActivity) : (DialogFragment) -> Unit {
    override fun invoke(it: DialogFragment) {
        it.dismiss()
        activity.finish()
    }
}
