/*
 * Shows the subscribe screen's loadingDialog2, which PaySuccessHandler later dismisses.
 */
package app.subscribe

import com.dormelia.salad.account.SubscribeActivity

internal fun showLoadingContinuation(activity: SubscribeActivity) {
	activity.loadingDialog2.show()
}
