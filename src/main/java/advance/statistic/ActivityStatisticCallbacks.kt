/*
 * As an Application.ActivityLifecycleCallbacks, it calls BDStatistics.onStart() each time any
 * activity resumes, and every other lifecycle callback does nothing.
 */
package advance.statistic

import android.app.Activity
import android.app.Application
import android.os.Bundle
import us.renbenix.bigdata.BDStatistics

class ActivityStatisticCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * The hook is resume rather than create or start, so an activity coming back from a paused
     * state calls onStart again.
     */
    override fun onActivityResumed(activity: Activity) {
        BDStatistics.onStart()
    }
}
