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
}
