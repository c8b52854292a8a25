/*
 * Bugly crash callback that logs each crash's type, tag, message and trace through AppLog, then
 * hands the shared CrashReporter.crashInfo map to the library.
 */
package app.crash

import com.tencent.bugly.crashreport.CrashReport
import e.a.a.a.log.AppLog

class UnhandledCrashHandler : CrashReport.CrashHandleCallback() {

    override fun onCrashHandleStart(crashType: Int, crashTag: String?, message: String?, crashTrace: String?): MutableMap<String, String> {
        AppLog.error("UnHandleCrash", "$crashType $crashTag $message $crashTrace")
        return CrashReporter.crashInfo
    }

}
