/*
 * Shared activity state that ActivityTracker updates from lifecycle callbacks.
 */
package app.common

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityState {
    // 当前持有的Activity
    var currentActivity: WeakReference<Activity>? = null

    // 已启动的Activity数量
    var startedCount = 0
}
