/*
 * Trims audio from startTime, with `to` passed as FFmpeg -to, and encodes it as MP3.
 */
package app.editor.audio

import app.ffmpeg.FFmpegExecutor

suspend fun cutAudio(startTime: Double, path: String, to: Double, outPath: String): Boolean {
    val executor = FFmpegExecutor()
    return executor.execute("-ss ${startTime} -i $path -to $to -acodec libmp3lame $outPath")
}
