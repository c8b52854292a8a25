/*
 * Splits a shell-like command string into arguments and runs them as one blocking FFmpeg session,
 * returning true only for return code 0. Any other or missing code sends the session to
 * FailureHandler, which deletes the file named by the last argument. The companion's init makes
 * FFmpegKit ignore SIGXCPU once, when the class is first loaded.
 */
package app.ffmpeg

import app.common.FileUtils
import e.a.a.a.log.AppLog
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.Signal
import java.io.File

class FFmpegExecutor {
    companion object {
        init {
            FFmpegKitConfig.ignoreSignal(Signal.SIGXCPU)
        }
    }

    fun execute(cmd: String): Boolean {
        val splitCmdList = ArrayList<String>()

        var currentToken = StringBuilder()
        // Each counter is only ever 0 or 1, a flag for being inside that kind of quote; nesting is
        // not tracked.
        var singleQuoteMatchCount = 0
        var doubleQuoteMatchCount = 0
        for (i in 0 until cmd.length) {
            var lastCodePoint: Int? = null
            val currentCodePoint = cmd[i]
            if (i > 0)
                lastCodePoint = cmd[i - 1].toInt()

            // Outside quotes a space ends a token, and runs of spaces add no empty tokens. For
            // example, "-i 'a b.mp4' out.mp4" splits into [-i, a b.mp4, out.mp4].
            if (currentCodePoint.toInt() == ' '.toInt()) {
                if (singleQuoteMatchCount == 0 && doubleQuoteMatchCount == 0) {
                    if (currentToken.isNotEmpty()) {
                        splitCmdList.add(currentToken.toString())
                        currentToken = StringBuilder()
                    }
                } else {
                    currentToken.appendCodePoint(currentCodePoint.toInt())
                }
            } else if (currentCodePoint.toInt() == '\''.toInt() && (lastCodePoint == null || lastCodePoint != '\\'.toInt())) {
                if (singleQuoteMatchCount != 0)
                    singleQuoteMatchCount = 0
                else if (doubleQuoteMatchCount != 0)
                    currentToken.appendCodePoint(currentCodePoint.toInt())
                else
                    singleQuoteMatchCount = 1
            } else if (currentCodePoint.toInt() == '"'.toInt() && (lastCodePoint == null || lastCodePoint != '\\'.toInt())) {
                if (doubleQuoteMatchCount != 0)
                    doubleQuoteMatchCount = 0
                else if (singleQuoteMatchCount != 0)
                    currentToken.appendCodePoint(currentCodePoint.toInt())
                else
                    doubleQuoteMatchCount = 1
            } else {
                currentToken.appendCodePoint(currentCodePoint.toInt())
            }
        }
        // The loop only emits a token on a space, so the last one is added here.
        if (currentToken.isNotEmpty())
            splitCmdList.add(currentToken.toString())

        val ffmpegExecution = FFmpegSession(splitCmdList.toTypedArray())
        // Blocks until FFmpeg finishes, so returnCode and state can be read right after.
        FFmpegKitConfig.ffmpegExecute(ffmpegExecution)

        return if (ffmpegExecution.returnCode != null && ffmpegExecution.returnCode!!.value == 0) {
            AppLog.debug("tvr", "文件压缩成功: ${ffmpegExecution.arguments.last()}")
            true
        } else if (ffmpegExecution.returnCode != null && ffmpegExecution.returnCode!!.value == 255)
            false.also { FailureHandler(ffmpegExecution) }
        else {
            FailureHandler(ffmpegExecution)
            val message = String.format(
                "Command failed with state %s and rc %s.%s",
                ffmpegExecution.state,
                ffmpegExecution.returnCode,
                ffmpegExecution.failStackTrace
            )
            AppLog.debug("FFMpegExcecutor", message)
            false
        }
    }

    object FailureHandler : ((FFmpegSession) -> Unit) {
        override fun invoke(session: FFmpegSession) {
            // Deletes before logging; an empty argument list would make last() throw.
            val input = session.arguments.last()
            FileUtils.deleteFile(File(input))
            AppLog.debug("tvr", "文件压缩失败: $input")
        }
    }
}
