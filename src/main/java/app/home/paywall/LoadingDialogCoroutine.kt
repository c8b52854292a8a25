/*
 * Extension that shows the paywall's loading dialog and does nothing when that dialog is null.
 */
package app.home.paywall

import com.dormelia.salad.home.dialog.PayWallDialog

fun PayWallDialog.showLoadingDialog() {
    loadingDialog?.show()
}
