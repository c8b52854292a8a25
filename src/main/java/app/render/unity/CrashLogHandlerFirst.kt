/*
 * Logs a thread's uncaught exception as an error and does nothing else; onPipelineConfig installs
 * it.
 */
package app.render.unity

import e.a.a.a.log.AppLog

object CrashLogHandlerFirst : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        AppLog.error("JYJY", "${thread.name} uncaught exception", throwable)
    }

}
