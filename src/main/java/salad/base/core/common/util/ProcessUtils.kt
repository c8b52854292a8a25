/*
 * Finds the name of the process running this code, for callers that must behave differently in
 * each process.
 */
package salad.base.core.common.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtils {

    /**
     * 当前进程名；取不到时为空字符串。
     */
    fun getCurrentProcessName(context: Context): String {
        // On API 28 and later the framework gives the name directly; an empty or null result still
        // falls through to the pid lookup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val name = Application.getProcessName()
            if (!name.isNullOrEmpty()) return name
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return ""
        val pid = Process.myPid()
        // Finds the running-process entry whose pid is this process's; an empty string comes back
        // when the list is null or has no match.
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: ""
    }
}
