/*
 * Builds waveform points on the IO dispatcher. The point count is 23 + (music/video − 1)·22; for
 * example, music 20 s over video 10 s gives 45.
 */
package app.editor.audio

import app.editor.model.PercentValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun musicPoints(musicTime: Double, videoTime: Double, path: String): List<PercentValue> {
    val imgW = 23 + ((musicTime / videoTime - 1) * 22).toInt()
    return withContext(Dispatchers.IO) { waveform(path, musicTime, imgW) }.map { PercentValue(it) }
}
