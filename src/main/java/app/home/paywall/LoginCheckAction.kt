/*
 * Runs after the account login check. It acts only when login is required and the user is now
 * logged in, dismissing the paywall for VIP users and otherwise opening the pay dialog.
 */
package app.home.paywall

import androidx.fragment.app.FragmentActivity
import app.net.api.ConfigManager
import com.dormelia.salad.home.dialog.PayWallDialog

class LoginCheckAction(
    private val dialog: PayWallDialog,
    private val loginOn: Boolean,
    private val activity: FragmentActivity
) : () -> Unit {

    override fun invoke() {
        if (loginOn && ConfigManager.isLoggedIn()) {
            if (ConfigManager.isVip()) dialog.dismiss()
            else dialog.showPayDialog(activity)
        }
    }
}
