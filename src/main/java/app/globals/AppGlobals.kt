/*
 * Holds a mutable process-wide Context and an initialized flag, which are null and false until
 * assigned.
 */
package app.globals

import android.annotation.SuppressLint
import android.content.Context

/**
 * 传递Context
 */
object AppGlobals {
    @SuppressLint("StaticFieldLeak")
    var appContext: Context? = null
    var initialized = false
}
