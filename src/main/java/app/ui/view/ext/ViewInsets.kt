/*
 * Replaces all four margins with the given values. The view's layout params must be
 * MarginLayoutParams, or the cast inside updateLayoutParams fails.
 */
package app.ui.view.ext

import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams

/** Shifts the view by the given safe insets, as margins. */
fun View.applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
    updateLayoutParams<ViewGroup.MarginLayoutParams> { setMargins(left, top, right, bottom) }
}
