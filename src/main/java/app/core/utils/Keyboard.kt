/*
 * Hides the soft keyboard from a fragment through the input method service.
 */
package app.core.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/** Hides the soft keyboard shown for this fragment's window. */
fun Fragment.hideKeyboard() {
    // Prefers the focused view, then the fragment's root view, and returns quietly when neither
    // exists.
    val view = activity?.currentFocus ?: view ?: return
    // requireContext throws if the fragment is not attached.
    val manager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}
