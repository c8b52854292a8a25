/*
 * Checks for a display cutout through the decor view's root window insets. Those insets are null
 * until the window is attached, and then the result is false.
 */
package com.dormelia.salad.core.utils

import android.app.Activity
import android.os.Build

object CutoutUtils {
    /** Whether the activity's window lies under a display cutout (API 28+; attached windows only). */
    fun hasCutout(activity: Activity): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                activity.window?.decorView?.rootWindowInsets?.displayCutout != null
}
