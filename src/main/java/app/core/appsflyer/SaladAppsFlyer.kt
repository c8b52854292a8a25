/*
 * A thin front for AppsFlyerLib that logs events with the process context AppContextHolder holds.
 */
package app.core.appsflyer

import android.content.Context
import app.common.AppContextHolder

/**
 * The app's AppsFlyer holder: SaladApp starts the SDK with the application context; events are
 * logged with that context.
 */
object SaladAppsFlyer {
    val initialized: Boolean get() = AppContextHolder.initialized

    val applicationContext: Context get() = AppContextHolder.appContext

    fun logEvent(name: String, values: Map<String, Any>) {
        // Throws IllegalArgumentException until AppContextHolder has been initialized.
        require(initialized) { "please call SaladAppsFlyer.init(context) first to init the sdk" }
        // No completion listener is passed, so the SDK's outcome is not reported back.
        com.appsflyer.AppsFlyerLib.getInstance().logEvent(applicationContext, name, values, null)
    }
}
