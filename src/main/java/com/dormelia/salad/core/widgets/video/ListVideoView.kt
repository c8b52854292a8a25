/*
 * Shows video from a player that is built on first use and starts out looping and muted, inside a
 * FrameLayout. setRenderType puts a SurfaceView or TextureView render in as the view's content.
 * When that render reports a new surface, the callback binds the player to it. setDataSource
 * always rebuilds the render before it passes the source to the player. Most other methods forward
 * straight to the player, and stopPlayback destroys the player and removes the render.
 */
package com.dormelia.salad.core.widgets.video

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import com.kk.taurus.playerbase.render.IRender
import com.kk.taurus.playerbase.render.RenderSurfaceView
import com.kk.taurus.playerbase.render.RenderTextureView

open class ListVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mRenderType: Int = 0
    private var mAspectRatio = AspectRatio.AspectRatio_FILL_HEIGHT
    private var mRender: IRender? = null
    private var mRenderHolder: IRender.IRenderHolder? = null
    /**
     * Volume 0 on both channels mutes playback until setVolume is called.
     */
    private val mPlayer: ListExoPlayer by lazy {
        val player = ListExoPlayer()
        player.setLooping(true)
        player.setVolume(0f, 0f)
        player
    }

    private val mRenderCallback = object : IRender.IRenderCallback {

        override fun onSurfaceCreated(
            renderHolder: IRender.IRenderHolder,
            width: Int,
            height: Int,
        ) {
            // The holder is kept and the player bound to it, so frames go to whichever surface the
            // current render has just created.
            mRenderHolder = renderHolder
            mRenderHolder?.bindPlayer(mPlayer)
        }

        override fun onSurfaceChanged(
            renderHolder: IRender.IRenderHolder,
            format: Int,
            width: Int,
            height: Int,
        ) {
        }

        override fun onSurfaceDestroyed(renderHolder: IRender.IRenderHolder) {
            // Only the reference is cleared; the player is not unbound here.
            mRenderHolder = null
        }
    }

    // player states that don't count as playback
    open fun isInPlaybackState(): Boolean = when (state) {
        -2,
        -1,
        0,
        1,
        5,
        -> false
        else -> true
    }

    open fun isPlaying(): Boolean {
        return mPlayer.isPlaying
    }

    open fun pause() {
        mPlayer.pause()
    }

    fun reset() {
        mPlayer.reset()
    }

    open fun resume() {
        mPlayer.resume()
    }

    open fun seekTo(msc: Int) {
        mPlayer.seekTo(msc)
    }

    /**
     * A null ratio is ignored and the previous one kept; the stored value is what each new render
     * gets in setRenderType.
     */
    open fun setAspectRatio(aspectRatio: AspectRatio?) {
        if (aspectRatio == null) return
        mAspectRatio = aspectRatio
        mRender?.updateAspectRatio(aspectRatio)
    }

    open fun setDataSource(dataSource: DataSource?) {
        // Releasing first leaves mRender null, so the next call always builds a fresh render of
        // the current type.
        releaseRender()
        setRenderType(mRenderType)
        mPlayer.setDataSource(dataSource)
    }

    open fun setLooping(looping: Boolean) {
        mPlayer.setLooping(looping)
    }

    open fun setRenderType(renderType: Int) {
        // A render is rebuilt only when the type changes or there is no live render; calling
        // setRenderType(0) while an unreleased TextureView is in place does nothing.
        if (mRenderType != renderType || mRender == null || mRender?.isReleased() == true) {
            releaseRender()

            // Only 1 selects a SurfaceView; any other value, for example 5, is stored as 0 and
            // gives a TextureView.
            if (renderType == 1) {
                mRenderType = 1
                mRender = RenderSurfaceView(context)
            } else {
                mRenderType = 0
                mRender = RenderTextureView(context).apply {
                    setTakeOverSurfaceTexture(true)
                }
            }

            // The player is detached from its old surface until the new render's onSurfaceCreated
            // binds it again.
            mRenderHolder = null
            mPlayer.setSurface(null)
            mRender?.apply {
                updateAspectRatio(mAspectRatio)
                setRenderCallback(mRenderCallback)
                removeAllViews()
                // The view's existing children are cleared, then the render's view is added to
                // fill it, since -1 is MATCH_PARENT for both sides.
                addView(renderView, ViewGroup.LayoutParams(-1, -1))
            }
        }
    }

    open fun setSpeed(speed: Float) {
        mPlayer.setSpeed(speed)
    }

    open fun setVolume(left: Float, right: Float) {
        mPlayer.setVolume(left, right)
    }

    open fun start() {
        mPlayer.start()
    }

    open fun stop() {
        mPlayer.stop()
    }

    /**
     * The player is destroyed, the holder dropped, and the render and every child view removed.
     */
    open fun stopPlayback() {
        mPlayer.destroy()
        mRenderHolder = null
        releaseRender()
        removeAllViews()
    }

    open fun start(msc: Int) {
        mPlayer.start(msc)
    }

    /**
     * Decoder switching is not supported; this always reports false.
     */
    open fun switchDecoder(decoderPlanId: Int): Boolean = false

    private fun releaseRender() {
        mRender?.release()
        mRender = null
    }

    open val audioSessionId: Int
        get() = mPlayer.audioSessionId

    open val bufferPercentage: Int
        get() = mPlayer.bufferPercentage

    open val currentPosition: Int
        get() = mPlayer.currentPosition

    open val duration: Int
        get() = mPlayer.duration

    /**
     * Null until setRenderType has built a render, and null again after a release.
     */
    open val render
        get() = mRender

    open val state: Int
        get() = mPlayer.state
}
