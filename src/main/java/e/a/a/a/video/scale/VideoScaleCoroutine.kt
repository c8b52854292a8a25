/*
 * Builds and runs an FFmpeg command that re-encodes input to H.264 without audio, caps the longer
 * side at minSize, and returns the executor's result.
 */
package e.a.a.a.video.scale

import e.a.a.a.log.AppLog
import app.ffmpeg.FFmpegExecutor

fun VideoScaleCoroutine(
    width: Int,
    height: Int,
    minSize: Int,
    input: String,
    output: String
): Boolean {
    val scale = StringBuilder()
        .apply {
            append("scale=")
            // For portrait video, the height becomes min(minSize, height rounded down to even),
            // and -2 gives the width the matching aspect ratio at an even value. For example,
            // 1080x1920 with minSize 1280 becomes 720x1280. Square video takes the else branch.
            if (width < height) {
                append("-2:'min($minSize,trunc(${height}/2)*2)'")
            } else {
                append("'min($minSize,trunc(${width}/2)*2)':-2")
            }
        }
        .toString()
        .let {
            "\"$it\""
        }
    val command = StringBuilder()
        .append("-y -i ")
        .append("\"${input}\" ")
        .append("-vf ${scale} ")
        .append("-c:v libx264 -an ")
        .append("\"${output}\"")
        .toString()
    AppLog.debug("VideoScaler", command)
    return FFmpegExecutor().execute(command)
}
