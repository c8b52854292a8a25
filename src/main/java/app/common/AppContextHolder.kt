/*
 * Holds the application Context and name; reading either before assignment throws.
 */
package app.common

import android.content.Context

object AppContextHolder {
    @Volatile
    var initialized = false

    lateinit var appContext: Context

    lateinit var appName: String
}
