/*
 * Looks up the framework dimension navigation_bar_height by resource name. A failed lookup returns
 * id 0, which gives a height of 0.
 */
package app.touch

import android.annotation.SuppressLint
import android.app.Activity

/** Height in pixels of the system navigation bar, 0 where the system has none. */
@SuppressLint("InternalInsetResource", "DiscouragedApi")
fun Activity.navigationBarHeight(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
