/*
 * Dismisses whichever DialogFragment it is invoked with.
 */
package app.setting.coupon

import androidx.fragment.app.DialogFragment

object DialogDismisser : (DialogFragment) -> Unit {

    override fun invoke(fragment: DialogFragment) {
        fragment.dismiss()
    }
}
