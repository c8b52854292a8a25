/*
 * Sends caught exceptions to Bugly through one shared CrashReporter, with a concurrent string map
 * kept alongside it.
 */
package app.crash

import com.tencent.bugly.crashreport.CrashReport
import java.util.concurrent.ConcurrentHashMap

class CrashReporter {
    fun reportException(ex: Throwable) {
        CrashReport.postCatchedException(ex)
    }

    companion object {
        val instance = CrashReporter()
        val crashInfo = ConcurrentHashMap<String, String>(10)

        /**
         * A static-style shortcut that delegates to the shared instance.
         */
        fun reportException(ex: Throwable) = instance.reportException(ex)
    }
}
