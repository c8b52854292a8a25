/*
 * A Runnable that only pauses the given player, meant for submitting to an executor.
 */
package app.audio.extract

import app.audio.player.AudioPlayer

/**
 * 在线程池中暂停播放器。
 */
class PausePlayerTask(private val player: AudioPlayer) : Runnable {
    override fun run() {
        player.pause()
    }
}
