/*
 * Dismisses the given dialog and finishes the FlashActivity after a 500 ms delay. The delay runs
 * in the activity's lifecycleScope, so if the activity is destroyed first the coroutine is
 * cancelled and neither call runs.
 */
package app.flash.ui

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.flash.FlashActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DismissAndFinishDelayedAction(private val activity: FlashActivity) : (DialogFragment) -> Unit {
    override fun invoke(it: DialogFragment) {
        activity.lifecycleScope.launch {
            delay(500)
            it.dismiss()
            activity.finish()
        }
    }
}
