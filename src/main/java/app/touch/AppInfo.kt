/*
 * Lazily reads this app's version name and version code from the package manager, each computed
 * once on first access.
 */
package app.touch

import android.os.Build
import app.common.AppContextHolder

object AppInfo {

    val versionName: String by lazy {
        AppContextHolder.appContext.packageManager
            .getPackageInfo(AppContextHolder.appContext.packageName, 0)?.versionName ?: ""
    }

    private val versionCode: Long by lazy {
        // longVersionCode exists from API 28 (P) on. Older releases widen the int versionCode to
        // Long, and a null package info gives 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            AppContextHolder.appContext.packageManager
                .getPackageInfo(AppContextHolder.appContext.packageName, 0)?.longVersionCode ?: 0L
        else
            AppContextHolder.appContext.packageManager
                .getPackageInfo(AppContextHolder.appContext.packageName, 0)?.versionCode?.toLong() ?: 0L
    }
}
