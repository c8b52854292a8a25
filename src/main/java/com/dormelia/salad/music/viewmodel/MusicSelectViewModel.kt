/*
 * Tracks which music item, identified by host and item id, is selected, playing, paused, loading,
 * highlighted or requested, and publishes each state through a read-only LiveData view of a
 * mutable holder. select marks the new item and requests transient audio focus, handing control to
 * a SelectCallback only when focus is granted. stopPlayback, pausePlayback and the player's finish
 * handler clear these flags and give focus back. Player pause and release work runs on one
 * background thread, in the order it was posted. A receiver registered at construction and removed
 * in onCleared pauses playback when audio becomes noisy.
 */
package com.dormelia.salad.music.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import app.download.Downloader
import app.feature.music.model.MusicItem
import app.audio.player.AudioPlayer
import app.audio.extract.HistoryChangeEvent
import app.audio.extract.PausePlayerTask
import app.audio.extract.SelectCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MusicSelectViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first access without locking, so it must first be touched from a single thread;
     * its finish handler sets LiveData values directly, which LiveData permits only on the main
     * thread.
     */
    private val playerLazy = lazy(LazyThreadSafetyMode.NONE) {
        AudioPlayer().apply {
            // When a track ends, focus is released and the selected entry moves from playing to
            // paused while remaining selected.
            onFinished = {
                abandonAudioFocus()
                selected.value?.let {
                    it.item.isPlaying = false
                    paused.value = it
                    playing.value = null
                    playingSelector = null
                }
            }
        }
    }
    val player: AudioPlayer get() = playerLazy.value

    /**
     * A single worker thread runs the stop, pause and release tasks one at a time in submission
     * order, so a release posted in onCleared follows any earlier pause.
     */
    private val executorLazy = lazy(LazyThreadSafetyMode.NONE) { Executors.newSingleThreadExecutor() }
    internal val executor: ExecutorService get() = executorLazy.value

    /**
     * cancelLoading cancels this job and drops the reference.
     */
    var loadJob: Downloader? = null

    // Keep playing on focus gain or when ducking is allowed; pause on any other focus change.
    val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
            AudioManager.AUDIOFOCUS_GAIN -> {}
            else -> pausePlayback()
        }
    }
    /**
     * Every granted request is kept here so abandonAudioFocus can return each one; a denied
     * request is abandoned at once and never added.
     */
    val focusRequests = mutableListOf<AudioFocusRequestCompat>()

    var selected = MutableLiveData<HistoryChangeEvent?>()
    val selectedData: LiveData<HistoryChangeEvent?> = selected
    
    /**
     * Holds the same event as selected.value; syncSelection reads it on a background dispatcher to
     * restore the selection after the item list is rebuilt.
     */
    var current: HistoryChangeEvent? = null

    var playing = MutableLiveData<HistoryChangeEvent?>()
    val playingData: LiveData<HistoryChangeEvent?> = playing

    /**
     * Set and cleared together with playing.value.
     */
    var playingSelector: HistoryChangeEvent? = null

    var prepared = MutableLiveData<HistoryChangeEvent>()
    val preparedData: LiveData<HistoryChangeEvent> = prepared

    var paused = MutableLiveData<HistoryChangeEvent>()
    val pausedData: LiveData<HistoryChangeEvent> = paused

    var loading = MutableLiveData<HistoryChangeEvent?>()
    val loadingData: LiveData<HistoryChangeEvent?> = loading

    val highlighted = MutableLiveData<HistoryChangeEvent>()
    val highlightedData: LiveData<HistoryChangeEvent> = highlighted

    val downloadFailed = MutableLiveData<HistoryChangeEvent>()
    val downloadFailedData: LiveData<HistoryChangeEvent> = downloadFailed

    val requested = MutableLiveData<HistoryChangeEvent>()
    val requestedData: LiveData<HistoryChangeEvent> = requested

    var enabled = MutableLiveData<Boolean>()
    val enabledData: LiveData<Boolean> = enabled

    private val noisyReceiver = NoisyReceiver()
    private val becomingNoisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

    init {
        application.registerReceiver(noisyReceiver, becomingNoisyFilter)
    }

    /**
     * The release task is queued before shutdown, and shutdown still lets already submitted tasks
     * run, so the player is released after any pending pause.
     */
    override fun onCleared() {
        super.onCleared()
        getApplication<Application>().unregisterReceiver(noisyReceiver)
        executor.execute(ReleasePlayerTask(player))
        abandonAudioFocus()
        executor.shutdown()
    }

    /**
     * Example: if current is host "a" with item id 7 and the new list holds a different object
     * with id 7, that object receives the old flags and is wrapped in a new event that keeps the
     * old index. This new event then replaces selected and current, and also playing if it was
     * playing. If the host differs or no id matches, nothing changes. LiveData writes switch to
     * Main.
     */
    suspend fun syncSelection(items: List<MusicItem>, host: String) {
        withContext(Dispatchers.Default) {
            current?.let { selector ->
                if (selector.host == host) {
                    items.find { selector.item.id == it.id }?.let {
                        it.isSelected = selector.item.isSelected
                        it.isPlaying = selector.item.isPlaying
                        val selector2 = HistoryChangeEvent(host, it, selector.index)
                        withContext(Dispatchers.Main) {
                            selected.value = selector2
                            current = selector2
                            if (selector2.item.isPlaying) {
                                playing.value = selector2
                                playingSelector = selector2
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the previously selected event, or null, so the caller can refresh it. With play
     * false, only the selection flags and holders change.
     */
    fun select(selector: HistoryChangeEvent, play: Boolean = true): HistoryChangeEvent? {
        val previous = selected.value
        previous?.let {
            it.item.isSelected = false
            it.item.isPlaying = false
        }
        selector.item.isSelected = true
        selected.value = selector
        current = selector
        if (play) {
            playing.value?.let {
                it.item?.let { item ->
                    item.isPlaying = false
                }
            }
            if (selector.item.isSelected && !selector.item.isPlaying) {
                // Invoked only after the focus request below is granted.
                val onFocusGranted = SelectCallback(this, selector)
                val audioManager = ContextCompat.getSystemService(
                    getApplication<Application>().applicationContext,
                    AudioManager::class.java
                )
                // Without an AudioManager, focus is not requested and the callback never runs.
                if (audioManager != null) {
                    val attributes = AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build()
                    val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build()
                    if (AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        focusRequests.add(focusRequest)
                        onFocusGranted()
                    } else {
                        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
                    }
                }
            }
        }
        return previous
    }

    /**
     * Returns the event that was selected, or null with no change at all when nothing was. Passing
     * false keeps any held focus.
     */
    fun stopPlayback(abandonFocus: Boolean = true) = selected.value?.also {
        it.item.isSelected = false
        it.item.isPlaying = false
        executor.execute(StopPlayerTask(player))
        selected.value = null
        playing.value = null
        current = null
        playingSelector = null
        if (abandonFocus) {
            abandonAudioFocus()
        }
    }

    /**
     * Acts only while loading.value is non-null.
     */
    fun cancelLoading() {
        if (loading.value != null) {
            loadJob?.cancel()
            loadJob = null
            loading.value = null
        }
    }

    /**
     * Acts only if the playing entry is both selected and playing, so after the first call, repeat
     * triggers from focus loss or a noisy broadcast do nothing.
     */
    fun pausePlayback() {
        playing.value?.apply {
            if (item.isSelected && item.isPlaying) {
                item.isPlaying = false
                executor.execute(PausePlayerTask(player))
                playing.value = null
                playingSelector = null
                abandonAudioFocus()
            }
        }
    }

    /**
     * Matches on host and item id rather than object identity, so an event rebuilt by
     * syncSelection still counts as current.
     */
    fun isCurrent(selector: HistoryChangeEvent): Boolean =
        selected.value?.let { it.host == selector.host && it.item.id == selector.item.id } == true

    /**
     * If no AudioManager can be obtained, the list is kept.
     */
    fun abandonAudioFocus() {
        if (focusRequests.isNotEmpty()) {
            ContextCompat.getSystemService(getApplication<Application>(), AudioManager::class.java)
                ?.let { audioManager ->
                    for (request in focusRequests) {
                        AudioManagerCompat.abandonAudioFocusRequest(audioManager, request)
                    }
                    focusRequests.clear()
                }
        }
    }

    /**
     * Only publishes the event; observers of requestedData decide what to do with it.
     */
    fun requestSelection(selector: HistoryChangeEvent) {
        requested.value = selector
    }

    /**
     * Always pauses first; the underlying player is released only when prepared, and the released
     * flag is set before that call.
     */
    private class ReleasePlayerTask(val audioPlayer: AudioPlayer) : Runnable {
        override fun run() {
            audioPlayer.pause()
            if (audioPlayer.prepared) {
                audioPlayer.released = true
                audioPlayer.player.release()
            }
        }
    }

    /**
     * Stopping only pauses the player and does not release it.
     */
    private class StopPlayerTask(val audioPlayer: AudioPlayer) : Runnable {
        override fun run() {
            audioPlayer.pause()
        }
    }

    /**
     * Declared inner so it can call the enclosing pausePlayback.
     */
    inner class NoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = pausePlayback()
    }
}
