/*
 * Wraps one MediaPlayer with volatile state flags that gate each call, and turns the seconds
 * callers use into the milliseconds MediaPlayer takes. Every MediaPlayer call sits in a try/catch
 * that logs the failure instead of throwing; pause and play also report it. As a lifecycle
 * observer it releases the player when its owner is destroyed. prepared and released are public so
 * outside code can set them.
 */
package com.dormelia.salad.editor.render.preview

import android.media.MediaPlayer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.crash.CrashReporter
import e.a.a.a.log.AppLog

class MusicPlayer : LifecycleEventObserver {
    val player = MediaPlayer()
    @Volatile var prepared = false
    @Volatile private var paused = false
    @Volatile var released = false
    @Volatile private var playing = false
    private var volume: Float = 1f

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            release()
        }
    }

    /**
     * Returns seconds, so 2500 ms becomes 2.5f. pause leaves playing true, so the position can
     * still be read while paused; only release turns it off.
     */
    fun getCurrentTime(): Float {
        if (released || !playing || !prepared) {
            return 0f
        }
        try {
            return player.currentPosition / 1000f
        } catch (e: Exception) {
            AppLog.error("MusicPlayer", "getTime", e)
        }
        return 0f
    }

    fun pause() {
        if (playing) {
            try {
                player.pause()
            } catch (e: Exception) {
                AppLog.error("MusicPlayer", "pause", e)
                CrashReporter.reportException(e)
            }
        }
        paused = true
    }

    /**
     * Pauses first, then sets playing false and released true only if MediaPlayer.release did not
     * throw.
     */
    fun release() {
        pause()
        try {
            AppLog.debug("MusicPlayer", "release")
            player.release()
            playing = false
            released = true
        } catch (e: Exception) {
            AppLog.error("MusicPlayer", "release", e)
        }
    }

    /**
     * The new value is stored even while unprepared or released. An unchanged value returns early,
     * so the fade timer's repeated calls with the same volume skip MediaPlayer.
     */
    fun setVolume(value: Float) {
        if (volume == value) {
            return
        }
        volume = value
        if (released || !prepared) {
            return
        }
        try {
            player.setVolume(volume, volume)
        } catch (e: Exception) {
            AppLog.error("MusicPlayer", "setVolume", e)
        }
    }

    fun play() {
        if ((!released || !paused) && prepared) {
            try {
                player.start()
                playing = true
            } catch (e: Exception) {
                AppLog.error("MusicPlayer", "play", e)
                CrashReporter.reportException(e)
            }
            paused = false
        }
    }

    /**
     * 1.25 seconds becomes 1250 ms; the Double overload below does the same.
     */
    fun seekTo(seconds: Float) {
        if (!released || prepared) {
            try {
                player.seekTo((seconds * 1000).toInt())
            } catch (e: Exception) {
                AppLog.error("MusicPlayer", "seek", e)
            }
        }
    }

    fun seekTo(seconds: Double) {
        if (!released || prepared) {
            try {
                player.seekTo((seconds * 1000).toInt())
            } catch (e: Exception) {
                AppLog.error("MusicPlayer", "seek", e)
            }
        }
    }
}
