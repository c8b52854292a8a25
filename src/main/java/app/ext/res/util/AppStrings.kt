/*
 * Resolves string resources through the application context that AppContextHolder holds.
 */
package app.ext.res.util

import app.common.AppContextHolder

/** Strings of the app's resources, for code that holds no context. */
object AppStrings {
    fun getString(id: Int): String = AppContextHolder.appContext.getString(id)
}
