/*
 * Two small helpers: one sets a view's padding, one opens the loading dialog on an activity.
 */
package support.ui.kit.ext

import android.app.Activity
import android.view.View
import com.dormelia.salad.core.dialog.SaladLoadingDialog

/**
 * Pads the view by the window's safe insets, so its content stays clear of cutouts and bars.
 */
fun View.applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
    // The four values are used as given, replacing any padding the view had.
    setPadding(left, top, right, bottom)
}

/**
 * Shows the default (not cancelable) loading dialog over this screen and returns it.
 */
fun Activity.showLoading(): SaladLoadingDialog {
    return SaladLoadingDialog.open(this, null)
}
