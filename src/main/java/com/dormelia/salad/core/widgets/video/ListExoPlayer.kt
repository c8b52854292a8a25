/*
 * Wraps a lazily built ExoPlayer behind the BaseInternalPlayer interface to play list videos.
 * setDataSource resolves a URI from the source's data string, URI, assets path or raw id. It picks
 * a caching factory for http and https and a default factory otherwise, then prepares the player,
 * turns looping on and starts playback. Playback calls become playWhenReady changes plus numeric
 * status updates, and pause, resume and seekTo check the current status first. A start position
 * passed to start(msc) waits in mStartPos until the listener applies it on the ready state, and
 * stop clears it.
 */
package com.dormelia.salad.core.widgets.video

import android.net.Uri
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder

import video.cache.CacheDataSourceFactory
import app.common.AppContextHolder
import e.a.a.a.log.AppLog

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.kk.taurus.playerbase.event.BundlePool
import com.kk.taurus.playerbase.player.BaseInternalPlayer

class ListExoPlayer : BaseInternalPlayer() {
    companion object {
        private const val TAG = "ListExoPlayer"
    }


    private val mAppContext = AppContextHolder.appContext

    /**
     * Pending start position in milliseconds, where -1 means none; start(msc) sets it, the
     * listener consumes it on STATE_READY and stop clears it.
     */
    private var mStartPos = -1
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var isPendingSeek = false
    private var isBuffering = false
    private var isPreparing = true

    private val mBandwidthMeter: DefaultBandwidthMeter by lazy {
        DefaultBandwidthMeter.Builder(mAppContext)
            .build()
    }

    /**
     * Built on first access, and the block reads videoListener, which is assigned later in the
     * constructor, so first access must come after construction. Load control keeps 1 s to 15 s
     * buffered and starts playing after 100 ms buffered, or 200 ms after a rebuffer. The allocator
     * trims on reset and starts with 6 segments of the default size.
     */
    private val mPlayer by lazy {
        val renderersFactory = DefaultRenderersFactory(mAppContext)
            .experimentalSetAsynchronousBufferQueueingEnabled(true)
            .experimentalSetForceAsyncQueueingSynchronizationWorkaround(true)
        val defaultTrackSelector = DefaultTrackSelector(mAppContext)

        val mPlayer = SimpleExoPlayer.Builder(mAppContext, renderersFactory)
            .setTrackSelector(defaultTrackSelector)
            .setUseLazyPreparation(true)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setAllocator(
                        DefaultAllocator(
                            true,
                            C.DEFAULT_BUFFER_SEGMENT_SIZE,
                            6
                        )
                    )
                    .setBufferDurationsMs(
                        1000,
                        15000,
                        100,
                        200
                    )
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build()
            )
            .build()
        mPlayer.addListener(videoListener)
        mPlayer
    }

    private val videoListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // The pending start position is applied once and reset to -1, so later ready
            // transitions don't seek to it again.
            if (state == Player.STATE_READY && mStartPos >= 0) {
                seekTo(mStartPos)
                mStartPos = -1
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            AppLog.error(TAG, "playError", error)
        }
    }

    override fun setDataSource(dataSource: com.kk.taurus.playerbase.entity.DataSource?) {
        if (dataSource == null) {
            return
        }
        val dataString = dataSource.data
        var dataUri = dataSource.uri
        val assetsPath = dataSource.assetsPath
        val rawResId = dataSource.rawId

        // Priority is a non-empty data string, then an existing URI, then an assets path, then a
        // positive raw id; with none of these, or if opening the asset or raw source throws, the
        // method returns without touching the player.
        if (!dataString.isNullOrEmpty()) {
            dataUri = Uri.parse(dataString)
        } else if (dataUri == null) {
            if (!assetsPath.isNullOrEmpty()) {
                // Opening the asset source yields the URI the player reads; runCatching turns any
                // open failure into null, which leads to the early return.
                dataUri = runCatching {
                    val assetDataSpec =
                        DataSpec(com.kk.taurus.playerbase.entity.DataSource.buildAssetsUri(assetsPath))
                    val dataSource = AssetDataSource(mAppContext)
                    dataSource.open(assetDataSpec)
                    dataSource.uri
                }.getOrNull() ?: return
            } else if (rawResId > 0) {
                dataUri = runCatching {
                    val randomResId = dataSource.rawId
                    val rawResourceDataSpec =
                        DataSpec(RawResourceDataSource.buildRawResourceUri(randomResId))
                    val dataSource = RawResourceDataSource(mAppContext)
                    dataSource.open(rawResourceDataSpec)
                    dataSource.uri
                }.getOrNull() ?: return
            } else {
                return
            }
        }

        // scheme is null for a URI without one; String?.equals then gives false, so such URIs use
        // the default factory.
        val scheme: String? = dataUri.scheme
        val extra = dataSource.extra
        // A non-empty User-Agent from the extra map wins; otherwise one is built from the package
        // name.
        var userAgent = extra?.get("User-Agent") ?: ""
        if (userAgent.isEmpty()) {
            userAgent = Util.getUserAgent(mAppContext, mAppContext.packageName)
        }

        val dataSourceFactory =
            DefaultDataSourceFactory(mAppContext, userAgent, mBandwidthMeter)
        val mediaSource = getMediaSource(
            dataUri, when {
                scheme.equals("http", ignoreCase = true) ||
                        scheme.equals("https", ignoreCase = true) -> {
                    CacheDataSourceFactory(mAppContext, userAgent)
                }
                else -> dataSourceFactory
            }
        )

        // Every new source is prepared with looping on and playWhenReady set, so playback begins
        // as soon as preparation finishes.
        mPlayer.setMediaSource(mediaSource)
        isPreparing = true
        setLooping(true)
        mPlayer.prepare()
        mPlayer.playWhenReady = true
        updateStatus(3)
    }

    private fun getMediaSource(uri: Uri, dataSourceFactory: DataSource.Factory): MediaSource {
        // The cache key drops everything from "?sign=" on, so .../clip.mp4?sign=abc and
        // .../clip.mp4?sign=xyz share one cache entry; split always returns at least one element,
        // so the fallback is not reached.
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setCustomCacheKey(uri.toString().split("?sign=").firstOrNull() ?: uri.toString())
            .setMimeType(MimeTypes.APPLICATION_MPD)
            .setClipStartPositionMs(0L)
            .setClipEndPositionMs(5000L)
            .setMediaId(uri.toString())
            .setTag(uri.toString())
            .build()


        // The load control is asked whether to keep loading after every 1,048,576 bytes (1024 *
        // 1024) read.
        return ProgressiveMediaSource.Factory(
            dataSourceFactory
        )
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy())
            .setContinueLoadingCheckIntervalBytes(1024 * 1024)
            .createMediaSource(mediaItem)
    }

    override fun getDuration(): Int {
        return mPlayer.duration.toInt()
    }

    override fun getCurrentPosition(): Int {
        return mPlayer.currentPosition.toInt()
    }

    /**
     * muting 某个软件或本身会同时影响其他播放的软件
     */
    fun muteDevice(mute: Boolean) {
        mPlayer.setDeviceMuted(mute)
    }

    override fun getAudioSessionId(): Int {
        return mPlayer.audioSessionId
    }

    override fun pause() {
        // Pausing needs a playback state and a status other than 0 or 4, and it sets status 4, the
        // only status resume accepts.
        if (isInPlaybackState() && state != 0 && state != 4) {
            mPlayer.playWhenReady = false
            updateStatus(4)
        }
    }

    override fun reset() {
        stop()
        // stop(false) keeps the media items, so they are removed here from index 0 onward to empty
        // the playlist.
        mPlayer.removeMediaItems(0, Int.MAX_VALUE)
    }

    override fun resume() {
        if (isInPlaybackState() && state == 4) {
            mPlayer.playWhenReady = true
            updateStatus(3)
        }
    }

    override fun seekTo(msc: Int) {
        // The flag is raised only in a playback state, but the seek itself is issued in every
        // state.
        if (isInPlaybackState()) {
            isPendingSeek = true
        }
        mPlayer.seekTo(msc.toLong())
        val bundle = BundlePool.obtain()
        bundle.putInt("int_data", msc)
        submitEvent(-99013, bundle)
    }

    override fun setDisplay(surfaceHolder: SurfaceHolder?) {
        mPlayer.setVideoSurfaceHolder(surfaceHolder)
        submitEvent(-99002, null)
    }

    override fun setLooping(looping: Boolean) {
        mPlayer.repeatMode = if (looping) {
            Player.REPEAT_MODE_ALL
        } else {
            Player.REPEAT_MODE_OFF
        }
    }

    override fun setSpeed(speed: Float) {
        // Pitch stays at 1, so only the speed changes.
        val playbackParams =
            PlaybackParameters(speed, 1f)
        mPlayer.playbackParameters = playbackParams
    }

    override fun setSurface(surface: Surface?) {
        mPlayer.setVideoSurface(surface)
        submitEvent(-99003, null)
    }

    override fun setVolume(left: Float, right: Float) {
        mPlayer.volume = left
    }

    override fun start() {
        mPlayer.playWhenReady = true
        mPlayer.prepare()
        updateStatus(3)
    }

    override fun stop() {
        // Clearing mStartPos keeps an old start position from triggering a seek when a new source
        // becomes ready.
        isPreparing = true
        isBuffering = false
        mStartPos = -1
        updateStatus(5)
        mPlayer.stop(false)
        submitEvent(-99007, null)
    }

    override fun destroy() {
        isPreparing = true
        isBuffering = false
        updateStatus(-2)
        // The listener is detached before release; the lazy mPlayer is never rebuilt, so this
        // instance cannot play again afterwards.
        mPlayer.removeListener(videoListener)
        mPlayer.release()
        submitEvent(-99009, null)
    }

    override fun getVideoHeight(): Int {
        return mVideoHeight
    }

    override fun getVideoWidth(): Int {
        return mVideoWidth
    }

    override fun isPlaying(): Boolean {
        // Playing means buffering or ready with playWhenReady set; idle and ended always report
        // false.
        return when (mPlayer.playbackState) {
            Player.STATE_IDLE, Player.STATE_ENDED -> {
                false
            }
            Player.STATE_BUFFERING, Player.STATE_READY -> {
                mPlayer.playWhenReady
            }
            else -> {
                false
            }
        }
    }

    override fun start(msc: Int) {
        mStartPos = msc
        // With status 2 and a non-negative position the seek happens right away; mStartPos also
        // keeps the position, so the listener seeks to it again on the next ready state.
        if (state == 2 && msc >= 0) {
            start()
            seekTo(msc)
        } else {
            start()
        }
    }


    private fun isInPlaybackState(): Boolean {
        // Statuses -2, -1, 1 and 5 count as outside playback; stop sets 5 and destroy sets -2, so
        // after either, pause and resume do nothing.
        return state != -2 && state != -1 && state != 1 && state != 5
    }

    // Player events are not forwarded
    private fun submitEvent(code: Int, data: Bundle?) {}
}
