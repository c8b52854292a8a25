/*
 * Dismisses whichever DialogFragment it is invoked with.
 */
package app.setting.coupon

import androidx.fragment.app.DialogFragment

object DialogDismisserAlt : (DialogFragment) -> Unit {

    override fun invoke(fragment: DialogFragment) {
        fragment.dismiss()
    }
}
