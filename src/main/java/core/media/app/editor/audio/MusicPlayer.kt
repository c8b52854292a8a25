/*
 * Keeps at most one MediaPlayer at a time. pending stops whatever plays and, unless the same path
 * was playing, starts the new one once it is prepared. The callback gets true when a track starts
 * and false on every stop, including completion and a stop before the track started.
 */
package core.media.app.editor.audio

import android.media.MediaPlayer

/**
 * Plays one track of the music history for listening: [pending] starts the path (or stops it when
 * it is the one playing); [onPlayingChanged] hears each start and stop.
 */
class MusicPlayer(private val onPlayingChanged: (Boolean) -> Unit) {
    private var player: MediaPlayer? = null
    private var currentPath: String? = null

    fun pending(path: String) {
        // The same-path check comes before stopPlayback because stopPlayback clears currentPath.
        // Calling pending twice with one path therefore starts and then stops that track.
        val same = path == currentPath && player != null
        stopPlayback()
        if (same) return
        currentPath = path
        player = MediaPlayer().apply {
            setDataSource(path)
            setOnPreparedListener {
                it.start()
                onPlayingChanged(true)
            }
            // A finished track stops itself, so the next pending call with the same path starts it
            // again.
            setOnCompletionListener { stopPlayback() }
            prepareAsync()
        }
    }

    fun stopPlayback() {
        // Does nothing when no player exists, so repeated calls are harmless.
        val playing = player ?: return
        player = null
        currentPath = null
        // stop runs under runCatching, so a failure there does not keep release and the callback
        // from running.
        runCatching { playing.stop() }
        playing.release()
        onPlayingChanged(false)
    }

    fun release() {
        stopPlayback()
    }
}
