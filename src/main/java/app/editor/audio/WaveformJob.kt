/*
 * Turns audio into a loudness curve. FFmpeg decodes it to raw mono 16-bit PCM at 8000 Hz in a
 * temporary file. The samples are then grouped, and each group yields one point, which is then
 * deleted.
 */
package app.editor.audio

import app.common.FileUtils
import app.common.StorageDirs
import app.ffmpeg.FFmpegExecutor
import java.io.File
import java.io.FileInputStream
import kotlin.math.pow
import kotlin.math.sqrt

suspend fun waveform(inPath: String, musicTime: Double, expectPoints: Int): List<Float> {
    // ffmpeg -i input.m4a -ac 1 -filter:a aresample=8000 -map 0:a -c:a pcm_s16le -f data test4.wav
    val pcmFile = File(StorageDirs.audioDir(), "binary_${System.currentTimeMillis()}")
    if (!FFmpegExecutor().execute("-i $inPath -ac 1 -filter:a aresample=8000 -map 0:a -c:a pcm_s16le -f data ${pcmFile.absolutePath}")) {
        // nothing decoded: no PCM file to read, so no points
        return emptyList()
    }
    val pointList = mutableListOf<Float>()
    // Samples per point. For example, 10 s and 40 points gives 80000/40 = 2000.
    val pointNumber = (8000 * musicTime).toLong() / expectPoints
    var packageNum: Long = 0
    var totalPackageVal = 0.0
    val fis = FileInputStream(pcmFile)
    val buffer = ByteArray(1024 * 8)
    var len: Int
    while (fis.read(buffer).also { len = it } != -1) {
        var i = 0
        while (i < len) {
            // Little-endian signed 16-bit sample scaled to [-1, 1).
            val value = ((buffer[i].toInt() and 0xff) or (buffer[i + 1].toInt() shl 8)) / 32768.0f
            i += 2
            // A full group is emitted as twice its RMS only when the next sample arrives. So a
            // final full or partial group is never added, and 80000 samples at 2000 per group give
            // 39 points.
            if (packageNum == pointNumber) {
                val aver = 2 * sqrt(totalPackageVal / pointNumber)
                pointList.add(aver.toFloat())
                packageNum = 0
                totalPackageVal = 0.0
            }
            ++packageNum
            totalPackageVal += value.toDouble().pow(2.0)
        }
    }
    FileUtils.safeClose(fis)
    pcmFile.delete()
    return pointList
}
