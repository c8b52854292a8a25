/*
 * Adapts SimpleExoPlayer to the playerbase BaseInternalPlayer contract: calls from the view go to
 * the player, and the Player.Listener turns ExoPlayer state changes into playerbase statuses and
 * events. The isPreparing and isBuffering flags tell a first READY (prepared) apart from the end
 * of buffering. startPos carries a start position that was asked for before preparation. init must
 * run first, because the lazily built player and setDataSource both read appContext.
 */
package com.dormelia.salad.core.video

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.BundlePool
import com.kk.taurus.playerbase.event.OnErrorEventListener
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.kk.taurus.playerbase.player.BaseInternalPlayer
import e.a.a.a.log.AppLog
import video.cache.CacheDataSourceFactory

/**
 * The ExoPlayer decoder of the player views (decoder plan 1, registered in SaladApp). Unlike
 * ListExoPlayer it reports its state and events to the view.
 */
class ExoMediaPlayer : BaseInternalPlayer() {
    companion object {
        private const val TAG = "ExoMediaPlayer"
        /**
         * This is set by init, and reading it before init throws.
         */
        private lateinit var appContext: Context

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext
        }
    }

    /**
     * A position in ms to seek to once prepared, with -1 meaning none. A value of 0 also leaves
     * playback at the start, because only values above 0 are used.
     */
    private var startPos = -1
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * True from setDataSource, or from a restart after stop, until the next READY. While it is
     * true, buffering is not reported as a buffering start.
     */
    private var isPreparing = true
    private var isBuffering = false

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> if (!isPreparing) {
                    isBuffering = true
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null)
                }
                Player.STATE_READY -> {
                    // This is the first READY after preparing: it reports prepared with the video
                    // size, applies any pending start position, and moves to STARTED if start was
                    // already called. For example, start(5000) before READY leaves startPos at
                    // 5000; here the player seeks to 5000 and the status becomes STARTED.
                    if (isPreparing) {
                        isPreparing = false
                        updateStatus(STATE_PREPARED)
                        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, sizeBundle())
                        if (startPos > 0) {
                            player.seekTo(startPos.toLong())
                        }
                        startPos = -1
                        if (player.playWhenReady) {
                            updateStatus(STATE_STARTED)
                        }
                    } else if (isBuffering) {
                        // A later READY ends buffering only if a buffering start was reported.
                        isBuffering = false
                        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null)
                    }
                }
                Player.STATE_ENDED -> {
                    updateStatus(STATE_PLAYBACK_COMPLETE)
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null)
                }
            }
        }

        override fun onRenderedFirstFrame() {
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            videoWidth = videoSize.width
            videoHeight = videoSize.height
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, sizeBundle())
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // Only seeks produce SEEK_COMPLETE; other jumps, such as a loop back to the start, are
            // not reported.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null)
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            AppLog.error(TAG, "playError", error)
            updateStatus(STATE_ERROR)
            val bundle = BundlePool.obtain()
            bundle.putString("string_data", error.toString())
            submitErrorEvent(OnErrorEventListener.ERROR_EVENT_COMMON, bundle)
        }
    }

    /**
     * Kept as a Lazy so destroy can check isInitialized and skip releasing a player that was never
     * built.
     */
    private val playerLazy = lazy {
        SimpleExoPlayer.Builder(appContext).build().also { it.addListener(listener) }
    }
    private val player: SimpleExoPlayer by playerLazy

    private fun sizeBundle(): Bundle = BundlePool.obtain().apply {
        putInt("int_arg1", videoWidth)
        putInt("int_arg2", videoHeight)
    }

    private fun isInPlaybackState(): Boolean =
        state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE

    override fun setDataSource(dataSource: DataSource?) {
        // A null source, or one with no data, uri, assets path or raw id, returns before any state
        // changes.
        dataSource ?: return
        // Same order as ListExoPlayer: data string, uri, assets path, raw id.
        val uri: Uri = when {
            !dataSource.data.isNullOrEmpty() -> Uri.parse(dataSource.data)
            dataSource.uri != null -> dataSource.uri
            !dataSource.assetsPath.isNullOrEmpty() -> DataSource.buildAssetsUri(dataSource.assetsPath)
            dataSource.rawId > 0 -> RawResourceDataSource.buildRawResourceUri(dataSource.rawId)
            else -> return
        }
        val userAgent = dataSource.extra?.get("User-Agent")
            ?: Util.getUserAgent(appContext, appContext.packageName)
        // Only http and https go through the caching factory. A null scheme compares as unequal,
        // so paths without a scheme use the default factory.
        val factory = if (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) {
            CacheDataSourceFactory(appContext, userAgent)
        } else {
            DefaultDataSourceFactory(appContext, userAgent)
        }
        // Cleared before the new source, so size and buffering reports from the previous media
        // cannot carry over into the next prepare.
        videoWidth = 0
        videoHeight = 0
        isPreparing = true
        isBuffering = false
        player.setMediaSource(ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri)))
        // The media is prepared paused; playback begins when start or resume sets playWhenReady.
        player.playWhenReady = false
        updateStatus(STATE_INITIALIZED)
        val bundle = BundlePool.obtain()
        bundle.putString("string_data", dataSource.toString())
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle)
        player.prepare()
    }

    override fun setDisplay(surfaceHolder: SurfaceHolder?) {
        player.setVideoSurfaceHolder(surfaceHolder)
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SURFACE_HOLDER_UPDATE, null)
    }

    override fun setSurface(surface: Surface?) {
        player.setVideoSurface(surface)
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SURFACE_UPDATE, null)
    }

    override fun setVolume(left: Float, right: Float) {
        // The player has a single volume, so the left value is used for both channels.
        player.volume = left
    }

    override fun setSpeed(speed: Float) {
        player.playbackParameters = PlaybackParameters(speed, 1f)
    }

    override fun setLooping(looping: Boolean) {
        player.repeatMode = if (looping) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    override fun isPlaying(): Boolean = state == STATE_STARTED && player.isPlaying

    /**
     * Outside the playback states these return 0 instead of asking the player.
     */
    override fun getCurrentPosition(): Int = if (isInPlaybackState()) player.currentPosition.toInt() else 0

    override fun getDuration(): Int = if (isInPlaybackState()) player.duration.toInt() else 0

    override fun getAudioSessionId(): Int = player.audioSessionId

    override fun getVideoWidth(): Int = videoWidth

    override fun getVideoHeight(): Int = videoHeight

    override fun start() {
        // After stop, the media must be prepared again. isPreparing makes the next READY count as
        // prepared, and that READY then moves to STARTED because playWhenReady is set below. A
        // completed video is first rewound to 0.
        if (state == STATE_STOPPED) {
            // a stopped player prepares its media again
            isPreparing = true
            player.prepare()
        } else if (state == STATE_PLAYBACK_COMPLETE) {
            player.seekTo(0)
        }
        player.playWhenReady = true
        // Before preparation the status is left alone, and the READY handler sets STARTED.
        if (isInPlaybackState()) {
            updateStatus(STATE_STARTED)
        }
    }

    override fun start(msc: Int) {
        // Once prepared, the seek happens now; otherwise the position waits in startPos for the
        // first READY.
        if (isInPlaybackState()) {
            seekTo(msc)
        } else {
            startPos = msc
        }
        start()
    }

    override fun pause() {
        player.playWhenReady = false
        if (state == STATE_STARTED) {
            updateStatus(STATE_PAUSED)
        }
    }

    override fun resume() {
        player.playWhenReady = true
        if (state == STATE_PAUSED || state == STATE_PREPARED) {
            updateStatus(STATE_STARTED)
        }
    }

    /**
     * SEEK_TO is reported at once. SEEK_COMPLETE comes later from the listener, when the player
     * reports the seek discontinuity.
     */
    override fun seekTo(msc: Int) {
        player.seekTo(msc.toLong())
        val bundle = BundlePool.obtain()
        bundle.putInt("int_data", msc)
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle)
    }

    override fun stop() {
        player.stop()
        updateStatus(STATE_STOPPED)
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null)
    }

    override fun reset() {
        // This also clears the media items, so setDataSource must be called again before playing.
        // Unlike stop, it sends no event.
        player.stop()
        player.clearMediaItems()
        updateStatus(STATE_IDLE)
    }

    /**
     * Only a player that was built is released; the status change and the destroy event are sent
     * either way.
     */
    override fun destroy() {
        if (playerLazy.isInitialized()) {
            player.removeListener(listener)
            player.release()
        }
        updateStatus(STATE_END)
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null)
    }
}
