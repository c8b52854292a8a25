/*
 * Error callback that only logs the exception from a failed preview update after a video crop.
 */
package editor.render.state

import e.a.a.a.log.AppLog

/**
 * 裁剪视频后更新失败时记录错误日志
 */
object CropVideoErrorHandler : Function1<Exception, Unit> {
    override fun invoke(e: Exception) {
        AppLog.error("hsc", "update when crop video", e)
    }
}
