/*
 * Prepares the player for a music file and returns whether it is ready. A null path returns false
 * without touching the player. Otherwise it resets, sets media-music attributes, prepares
 * synchronously and registers onComplete; any exception clears prepared, is logged and reported.
 */
package app.editor.preview

import android.media.AudioAttributes
import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import com.dormelia.salad.editor.render.preview.MusicPlayer

/**
 * 加载音频
 */
fun MusicPlayer.prepareMusic(musicPath: String?, onComplete: () -> Unit): Boolean {
    musicPath ?: return false
    try {
        // Reset returns a previously used player to the idle state setDataSource needs.
        player.reset()
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        player.setDataSource(musicPath)
        player.prepare()
        player.setOnCompletionListener {
            //音乐播放结束的回调
            onComplete()
        }
        prepared = true
    } catch (e: Exception) {
        prepared = false
        AppLog.error("MusicPlayer", "prepare $musicPath", e)
        CrashReporter.reportException(e)
    }
    return prepared
}
