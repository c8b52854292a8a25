/*
 * Drives the preview music: it owns a MusicPlayer, requests audio focus before playing, and
 * publishes playing state, progress and fade as LiveData. A daemon timer ticks every 10 ms on its
 * own thread. Each tick reads the player position to apply linear head and tail fades, end
 * playback at the range end, and post progress as a fraction of the video duration. context must
 * be set before playing or preparing. reload swaps in a fresh MusicPlayer that the timer thread
 * reads, which is why that field is volatile.
 */
package com.dormelia.salad.editor.render.preview

import android.media.AudioManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import e.a.a.a.log.AppLog
import app.editor.preview.MusicFadeConfig
import app.editor.preview.MusicTimeConfig
import app.editor.preview.prepareMusic
import app.codec.MoviePlanManager
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

 class PreviewPlayerMgr {
    private val playingMutable = MutableLiveData<Boolean>()
    val playing: LiveData<Boolean> = playingMutable
    private val fadeData = MutableLiveData<Float>(-1f)
    val fade: LiveData<Float> = fadeData
    private val progressData = MutableLiveData<Float>(0f)
    val progress: LiveData<Float> = progressData
    @Volatile private var playingFlag = false
    @Volatile var finished: Boolean = false
    var onComplete: (() -> Unit)? = null
    /**
     * Every loss of focus, including the transient and duck cases, pauses rather than lowering the
     * volume.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_NONE, AudioManager.AUDIOFOCUS_LOSS -> pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> pause()
        }
    }
    var fadeConfig: MusicFadeConfig = MusicFadeConfig(0f, 0f)
        set(value) {
            field = value
        }
    var timeRange: MusicTimeConfig = MusicTimeConfig()
        set(value) {
            // Each assignment also runs seekTo, which resets finished, posts progress and moves
            // the player.
            field = value
            // 重置seek位置
            seekTo(((value.startTime - value.startTime) / value.videoDuration).toFloat())
        }

    @Volatile
    var musicPlayer: MusicPlayer = MusicPlayer()

    @Volatile
    var stopped = false
    private val fadeTimer = Timer("fade-timer", true)

    init {
        // 淡出进度监听器
        fadeTimer.schedule(object : TimerTask() {
            override fun run() {
                // 运行中才处理
                if (!playingFlag) {
                    return
                }
                val currentTime = musicPlayer.getCurrentTime()

                if (currentTime >= timeRange.endTime) {
                    AppLog.debug("PlayerMgr", "$currentTime >= ${timeRange.endTime}")
                    onPlayFinished()
                } else {
                    var volumeFlag = false

                    val player = musicPlayer
                    val headFadeStart = timeRange.startTime
                    val headFadeDuration = fadeConfig.headFadeDuration
                    val tailFadeEnd = timeRange.endTime
                    val tailFadeDuration = fadeConfig.tailFadeDuration
                    val tailFadeStart = tailFadeEnd - tailFadeDuration

                    // With no fades configured the volume is held at 1; MusicPlayer.setVolume
                    // ignores the repeat on each tick.
                    if (headFadeDuration == 0f && tailFadeDuration == 0f) {
                        player.setVolume(1f)
                    } else {
                        val time = player.getCurrentTime()
                        // The tail fade falls linearly from 1 to 0: with endTime 10 and a 1.5 s
                        // tail the fade starts at 8.5, and time 9.0 gives 1 - 0.5 / 1.5 ≈ 0.67.
                        if (tailFadeDuration > 0 && time >= tailFadeStart && time <= tailFadeStart + tailFadeDuration) {
                            val volume = (1 - (time - tailFadeStart) * (1f / tailFadeDuration)).toFloat()
                            player.setVolume(volume)
                            volumeFlag = true
                        }
                        // The head fade rises from 0 to 1: with startTime 0 and 2 s, time 0.5
                        // gives 0.25. Where both fades cover the same time, the head value is set
                        // last and wins.
                        if (headFadeDuration > 0 && time >= headFadeStart && time <= (headFadeStart + headFadeDuration)) {
                            val volume = ((time - headFadeStart) * (1f / headFadeDuration)).toFloat()
                            player.setVolume(volume)
                        } else if (!volumeFlag) {
                            player.setVolume(1f)
                        }
                    }
                }
                // Progress counts from startTime and is clamped at 0, so startTime 2, duration 10
                // and position 7 give 0.5.
                val seconds = currentTime - timeRange.startTime
                val ratio =
                    ((if (seconds < 0) 0.0 else seconds) / timeRange.videoDuration).toFloat()
                // Both streams get the same ratio, posted only when it differs from the progress
                // value already applied on the main thread.
                if (progressData.value != ratio) {
                    fadeData.postValue(ratio)
                    progressData.postValue(ratio)
                }
            }
        }, 0, 10L)
    }


    interface BlitHandler {
        fun shouldBlit(): Boolean
    }

    val blitLock = ReentrantLock()
    val blitHandlers = ArrayList<BlitHandler>()

    fun addBlitHandler(blitHandler: BlitHandler) {
        blitLock.lock()
        blitHandlers.add(blitHandler)
        blitLock.unlock()
    }

    /**
     * Shared end path for the timer reaching endTime and for the player's completion callback.
     * finished makes the next play seek back to startTime.
     */
    private fun onPlayFinished() {
        AppLog.debug("PlayerMgr", "play finish")
        if (playingFlag) {
            fadeData.postValue(1f)
        }
        progressData.postValue(1f)
        pause()
        finished = true
        setPlaying(false)
    }

    /**
     * Must be assigned before play or prepareMusic, which read its lifecycle.
     */
    lateinit var context: ComponentActivity

    fun pause() {
        AppLog.debug("PlayerMgr", "pause")
        musicPlayer.pause()
        setPlaying(false)
    }

    fun play() {
        AppLog.debug("PlayerMgr", "play")
        val owner = context
        val lifecycle = owner.lifecycle
        val listener: AudioManager.OnAudioFocusChangeListener = focusListener
        val audioManager =
            ContextCompat.getSystemService(owner.applicationContext, AudioManager::class.java) ?: return
        val attributes = AudioAttributesCompat.Builder().setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC).build()
        val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(attributes).setOnAudioFocusChangeListener(listener).build()
        // When focus is refused, the request is abandoned and nothing plays. Otherwise playback
        // resumes from the current position, or from startTime after a finish.
        val result = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
        } else {
            if (finished) {
                musicPlayer.seekTo(timeRange.startTime)
            }
            AppLog.debug("PlayerMgr", "play inner")
            musicPlayer.play()
            setPlaying(true)
            finished = false
            stopped = false
            // Ties this focus request to the activity so it is abandoned on ON_DESTROY.
            lifecycle.addObserver(LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        val audioManager =
                            ContextCompat.getSystemService(owner.applicationContext, AudioManager::class.java)
                                ?: return@LifecycleEventObserver
                        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
                    }
                    else -> {}
                }
            })
        }
    }

    /**
     * Clears released on the current player and prepares it on the IO dispatcher. Only on success
     * is it registered with the activity lifecycle, so ON_DESTROY releases it. Completion goes to
     * onPlayFinished.
     */
    suspend fun prepareMusic(): Boolean {
        val player = musicPlayer
        val path = MoviePlanManager.instance.musicPath
        val onComplete: () -> Unit = {
            AppLog.debug("PlayerMgr", "onCompleted")
            onPlayFinished()
        }
        player.released = false
        return withContext(Dispatchers.IO) {
            player.prepareMusic(path, onComplete)
        }.also {
            if (it) {
                context.lifecycle.addObserver(musicPlayer)
            }
        }
    }

    /**
     * recover drops the fades; otherwise a 2 s head fade and a 1.5 s tail fade apply. A fresh
     * MusicPlayer replaces the released one, and a failed prepare is retried once after 1 s before
     * playing.
     */
    suspend fun reload(recover: Boolean) {
        AppLog.debug("PlayerMgr", "reload recover:$recover")
        fadeConfig = if (recover) MusicFadeConfig(0f, 0f) else MusicFadeConfig(2f, 1.5f)
        timeRange = MusicTimeConfig(0.0, timeRange.videoDuration)
        musicPlayer.release()
        musicPlayer = MusicPlayer()
        val prepared = prepareMusic()
        if (prepared) {
            play()
        } else {
            AppLog.warn("PlayerMgr", "retry prepare")
            delay(1000L)
            prepareMusic()
            play()
        }
        progressData.postValue(0f)
    }

    /**
     * finished is true only for a ratio of exactly 1f. With startTime 2 and duration 10, ratio 0.3
     * seeks to 5 s, which the player turns into 5000 ms.
     */
    fun seekTo(ratio: Float) {
        finished = ratio == 1f
        progressData.postValue(ratio)
        val seekTime = timeRange.startTime + (timeRange.videoDuration * ratio).toFloat()
        musicPlayer.seekTo(seekTime.toFloat())
    }

    /**
     * playingFlag is the volatile copy the timer thread checks; the LiveData is posted because
     * that thread is among the callers.
     */
    private fun setPlaying(value: Boolean) {
        playingFlag = value
        playingMutable.postValue(value)
    }

    /** A new plan: its whole length plays from the music's start, prepared before the preview. */
    suspend fun preparePlayer() {
        // Assigning timeRange runs its setter, so this also seeks and posts progress before
        // preparing.
        timeRange = MusicTimeConfig(0.0, MoviePlanManager.instance.duration)
        prepareMusic()
    }

    fun updateTimeRange(range: MusicTimeConfig) {
        timeRange = range
    }

    /** The size of the preview the engine renders. */
    var videoSize = android.util.Size(0, 0)

    fun onSizeChanged(width: Int, height: Int) {
        videoSize = android.util.Size(width, height)
    }

    /** The editor is gone: the music and the fade clock stop for good. */
    fun stop() {
        pause()
        fadeTimer.cancel()
        musicPlayer.release()
    }
}
