package app.crash

import com.tencent.bugly.crashreport.CrashReport
import app.log.AppLog

class UnhandledCrashHandler : CrashReport.CrashHandleCallback() {

    override fun onCrashHandleStart(crashType: Int, crashTag: String?, message: String?, crashTrace: String?): MutableMap<String, String> {
        AppLog.errorWithDefaults("UnHandleCrash", "$crashType $crashTag $message $crashTrace")
        return CrashReporter.crashInfo
    }

}
