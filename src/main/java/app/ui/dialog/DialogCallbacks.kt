/*
 * Holds the two button handlers, each given the clicked dialog's DialogFragment.
 */
package app.ui.dialog

import androidx.fragment.app.DialogFragment

class DialogCallbacks(
    val onCancel: (DialogFragment) -> Unit,
    val onSure: (DialogFragment) -> Unit
)
