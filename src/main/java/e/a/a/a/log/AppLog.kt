/*
 * Sends debug, warning and error messages to BuglyLog, while verbose and info calls are dropped.
 */
package e.a.a.a.log

import com.tencent.bugly.crashreport.BuglyLog

object AppLog {

    @JvmStatic
    fun verbose(tag: String, msg: String) {
        // No-op.
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        BuglyLog.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        // No-op.
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        BuglyLog.w(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String, e: Throwable? = null) {
        // With a throwable, the three-argument call logs the exception along with the message.
        if (e != null) {
            BuglyLog.e(tag, msg, e)
        } else {
            BuglyLog.e(tag, msg)
        }
    }

}
