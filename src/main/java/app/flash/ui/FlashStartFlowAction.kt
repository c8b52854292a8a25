/*
 * A no-argument callback that starts the FlashActivity's flow by calling launchFlow.
 */
package app.flash.ui

import com.dormelia.salad.flash.FlashActivity

class FlashStartFlowAction(private val activity: FlashActivity) : () -> Unit {
    override fun invoke() {
        activity.launchFlow()
    }
}
