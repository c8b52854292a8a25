/*
 * Wraps one MediaPlayer set up for music playback and reports each finished track's path through
 * onFinished. play prepares synchronously only when nothing is prepared or the path changed, and
 * otherwise just restarts from the start. The released flag turns play and pause into no-ops.
 */
package app.audio.player

import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.IOException

class AudioPlayer {
    internal val player = MediaPlayer()

    @Volatile
    private var currentPath: String = ""

    @Volatile
    internal var prepared = false

    @Volatile
    internal var released = false

    var onFinished: ((path: String) -> Unit)? = null

    init {
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build(),
        )
        player.setOnCompletionListener {
            onFinished?.invoke(currentPath)
        }
    }

    @Throws(IOException::class)
    fun play(path: String) {
        if (released) return
        if (!prepared || currentPath != path) {
            currentPath = path
            // Clearing prepared before prepare means an IOException leaves it false, so the next
            // play retries the preparation.
            prepared = false
            if (!released) {
                player.reset()
                player.setDataSource(path)
                player.prepare()
            }
            prepared = true
        }
        // Seeking to 0 makes a repeated play of the same path restart the track.
        player.seekTo(0)
        if (!player.isPlaying) {
            player.start()
        }
    }

    fun pause() {
        if (released) return
        if (prepared && player.isPlaying) {
            player.pause()
        }
    }

}
