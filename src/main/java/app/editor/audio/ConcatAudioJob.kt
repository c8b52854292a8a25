/*
 * Pads an audio file with equal silence at both ends. It writes a temporary 44100 Hz stereo silent
 * WAV of `concat` seconds, then concatenates silence, audio and silence into outPath. For example,
 * concat 1.0 around 5 s of audio gives about 7 s.
 */
package app.editor.audio

import app.common.StorageDirs
import app.ffmpeg.FFmpegExecutor
import e.a.a.a.log.AppLog
import java.io.File

suspend fun concatAudio(concat: Double, audioPath: String, outPath: String): Boolean {
    //添加一个共生文件再合并
    // -f lavfi -i anullsrc=r=44100:cl=2 -t 1.0s silence_1.wav
    val silenceFile = File(StorageDirs.audioDir(), "silence_${System.currentTimeMillis()}.wav")
    val silenceFileAbsolutePath = silenceFile.absolutePath
    var result = FFmpegExecutor().execute("-f lavfi -i anullsrc=r=44100:cl=2 -t ${concat}s $silenceFileAbsolutePath")
    // The concat step runs only if the silence file was made. False from either FFmpeg run is
    // returned.
    if (result) {
        result = FFmpegExecutor().execute("-i $silenceFileAbsolutePath -i $audioPath -i $silenceFileAbsolutePath -filter_complex \"[0:0][1:0][2:0]concat=n=3:v=0:a=1[outa]\" -map \"[outa]\" $outPath")
    }
    // The timestamped silence file is deleted whether or not the steps succeeded.
    try {
        silenceFile.delete()
    } catch (e: Exception) {
        AppLog.error("AudioConcat", "delete silence audio", e)
    }
    return result
}
