/*
 * Once registered as lifecycle callbacks, it keeps ActivityState current with the last resumed
 * activity and a started count.
 */
package app.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

internal class ActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        // Held weakly so a finished activity can still be garbage collected.
        ActivityState.currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        ActivityState.startedCount++
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Paired with the increment in onActivityStarted, so zero means no activity is between
        // onStart and onStop.
        ActivityState.startedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
}
