/*
 * Wraps one frame decode request as a Runnable that passes its arguments to
 * VideoDecoder.decodeToFrame; any exception is logged, reported to CrashReporter and turned into
 * onResult(false).
 */
package app.video.codec

import e.a.a.a.log.AppLog
import app.crash.CrashReporter

class FrameDecodeTask(
    private val decoder: VideoDecoder,
    private val targetTexture: Int,
    private val targetTime: Float,
    private val onSuccess: () -> Unit,
    private val onResult: (success: Boolean) -> Unit
) : Runnable {
    override fun run() = try {
        VideoDecoder.decodeToFrame(decoder, targetTexture, targetTime, onSuccess, onResult)
    } catch (t: Exception) {
        AppLog.error("VideoDecoder", "innerDecode", t)
        CrashReporter.reportException(t)
        onResult(false)
    }
}
