/*
 * When loginOn is set and the user is logged in, closes the subscribe screen for a VIP or shows
 * its pay dialog otherwise; in any other case it does nothing.
 */
package app.subscribe

import app.net.api.ConfigManager
import com.dormelia.salad.account.SubscribeActivity

internal class LoginCheckAction(private val activity: SubscribeActivity, private val loginOn: Boolean) : () -> Unit {
	override fun invoke() {
		if (this.loginOn && ConfigManager.isLoggedIn()) {
			if (ConfigManager.isVip()) {
				activity.finish()
			} else {
				activity.showPayDialog()
			}
		}
	}
}
