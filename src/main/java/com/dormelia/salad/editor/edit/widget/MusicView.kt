/*
 * Shows a music track as a horizontally scrollable strip under a fixed-width video window and
 * reports where in the music that window rests. setData sizes the ruler and wave children from the
 * music-to-video time ratio, then pads the scroll view so the strip lines up with the centered
 * window. Each scroll change recomputes the progress, and a delayed task debounces scrolling so
 * listeners get onScrollStart once per scroll run and onScrollComplete only after both the finger
 * and the scrolling have stopped.
 */
package com.dormelia.salad.editor.edit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.HorizontalScrollView

import com.dormelia.salad.editor.R

import app.editor.model.MusicInfo
import app.editor.preview.dpToPx
import app.editor.preview.screenWidth
import kotlin.math.roundToInt

class MusicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val mMusicGap = 23.dpToPx()
    private var mMusicW = 0
    private var mMusicH = 56.dpToPx()
    private var mVideoW = 200.dpToPx()
    private var mMusicTrack: MusicInfo? = null
    /**
     * True when there is no track or the music is exactly as long as the video; it then suppresses
     * the completion callback on touch release.
     */
    private fun forbidScroll() = mMusicTrack?.run { videoTime == musicTime } ?: true
    private var mProgress = 0.0

    fun setData(trackData: MusicInfo, musicH: Int, videoW: Int) {
        mMusicTrack = trackData
        mMusicH = musicH
        mVideoW = videoW
        initData()
    }

    private var shortMusic = false
    private fun initData() {
        mMusicTrack?.apply {
            findViewById<MusicTimeView>(R.id.musicRuler).setData(musicTime, videoTime, mVideoW)
            findViewById<MusicTimeView>(R.id.musicRuler).setPadding(mMusicGap, 0, mMusicGap, 0)

            // Strip width scales with music length: 20 units of music against 10 of video in a
            // 600px window gives 1200px; coerceAtLeast keeps it at least 1px because
            // onScrollChanged divides by it.
            mMusicW = (musicTime * mVideoW / videoTime).roundToInt().coerceAtLeast(1)
            findViewById<MusicWaveView>(R.id.musicTrack).setMusicData(musicData, mMusicW, mMusicH, mMusicGap)
            mChangeListeners.forEach { it.onDataChanged() }

            // With screen 1080px, window 600px and gap 69px, padding is 171px; for a 300px strip
            // of short music finalPadding is 840 - 69 - 300 = 471px.
            val padding = (screenWidth() - mVideoW) / 2 - mMusicGap
            var finalPadding = (screenWidth() + mVideoW) / 2 - mMusicGap - mMusicW

            shortMusic = musicTime < videoTime
            if (!shortMusic) {
                finalPadding = padding
            }
            setPadding(finalPadding, 0, finalPadding, 0)
            scrollToLast()

        }
    }

    private fun scrollToLast() {
        // Posted so the new sizes and padding can take effect before scrolling; short music starts
        // at scrollX = mVideoW - mMusicW, which onScrollChanged maps to progress musicConcatTime.
        findViewById<FrameLayout>(R.id.llMusic).post {
            if (shortMusic) {
                scrollTo(mVideoW - mMusicW, 0)
            } else {
                scrollTo(0, 0)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_view_music, this)
        // Lets the content draw into the padding area, so the strip stays visible where the
        // padding offsets it.
        clipToPadding = false
        overScrollMode = OVER_SCROLL_NEVER
    }

    private var scrollComplete = true
    private var touchComplete = true
    private var touchMove = false

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when (it.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    touchComplete = false
                    touchMove = false
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    touchComplete = false
                    touchMove = false
                }
                MotionEvent.ACTION_MOVE -> {
                    touchMove = true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchComplete = true
                    // Release reports completion only if the finger moved and the debounce task
                    // has already ended scrolling; if scrolling is still running, scrollerTask
                    // reports it later because touchComplete is now true.
                    if (!forbidScroll() && scrollComplete && touchMove) {
                        notifyScrollComplete()
                    }
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun notifyScrollComplete() = mChangeListeners.forEach { it.onScrollComplete(mProgress) }

    private val mChangeListeners = mutableListOf<ScrollListener>()

    /**
     * -1 means no debounce task is pending; onScrollChanged uses it to post a single task and fire
     * onScrollStart once per scroll run.
     */
    private var lastScrollUpdate: Long = -1L
    private val delayMillis = 60L
    // Re-posts itself until no scroll happened for delayMillis, then reports the scroll as finished
    private val scrollerTask: Runnable = object : Runnable {
        override fun run() {
            // Completes only after delayMillis with no scroll change, since each onScrollChanged
            // refreshes lastScrollUpdate and pushes completion back.
            if (System.currentTimeMillis() - lastScrollUpdate > delayMillis) {
                lastScrollUpdate = -1
                scrollComplete = true
                if (touchComplete) {
                    notifyScrollComplete()
                }
            } else {
                postDelayed(this, delayMillis)
            }
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mMusicTrack?.apply {
            scrollComplete = false
            if (lastScrollUpdate == -1L) {
                mChangeListeners.forEach { it.onScrollStart() }
                postDelayed(scrollerTask, delayMillis)
            }
            lastScrollUpdate = System.currentTimeMillis()
            val fullDuration = musicTime
            mProgress = if (shortMusic) {
                // For short music, the distance from the start position (mVideoW - mMusicW) is
                // turned into time and subtracted from musicConcatTime, so the start position
                // gives musicConcatTime itself.
                val scrollWidth = mVideoW - mMusicW - scrollX
                val percent = scrollWidth * fullDuration / mMusicW
                musicConcatTime - percent
            } else {
                // Progress is in musicTime units: music 20, strip 1200px and scrollX 600 give 10.
                scrollX * fullDuration / mMusicW
            }
        }
    }

    fun addChangeListener(listener: ScrollListener) {
        mChangeListeners.add(listener)
    }

    fun removeChangeListener(listener: ScrollListener) {
        mChangeListeners.remove(listener)
    }

    /**
     * onDataChanged fires from setData after the ruler and wave get their new sizes, before the
     * padding and start scroll change.
     */
    interface ScrollListener {
        fun onScrollStart()
        fun onScrollComplete(progress: Double)
        fun onDataChanged()
    }


}
