/*
 * Applies an afade in starting at `start` and lasting fadeIn seconds, then a fade out starting at
 * outStart and lasting fadeOut seconds.
 */
package app.editor.audio

import app.ffmpeg.FFmpegExecutor
import java.io.File

suspend fun fadeAudio(
    fadeIn: Float,
    fadeOut: Float,
    audioPath: String,
    outPath: String,
    start: Double,
    outStart: Double
): Boolean {
    // With no fades, the file is copied as is. copyTo throws if outPath already exists.
    if (fadeIn == 0f && fadeOut == 0f) {
        // 直接返回
        File(audioPath).copyTo(File(outPath))
        return true
    }
    // -i input.mp3 -af afade=t=in:st=0:d=2,afade=t=out:st=8:d=2 output.mp3
    return FFmpegExecutor().execute(
        """-i $audioPath -af afade=t=in:st=${start}:d=${fadeIn},afade=t=out:st=${outStart}:d=${fadeOut} $outPath"""
    )
}
