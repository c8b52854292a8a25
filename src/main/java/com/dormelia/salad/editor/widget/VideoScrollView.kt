/*
 * Lets the user scroll a horizontal strip of video thumbnails and a time ruler under a fixed clip
 * window, and reports the time at the window's start to registered listeners. setData stores the
 * timing values. refreshData pushes them to the inflated ruler and thumbnail track, pads the
 * scroller so the window sits centred, and jumps to the clip start. onScrollChanged turns scrollX
 * into seconds and drives onScrollStart and onProgressChanged. scrollerTask and onTouchEvent share
 * the scrollComplete, touchComplete and touchMove flags so that onScrollComplete fires once both
 * the finger and the fling have stopped.
 */
package com.dormelia.salad.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.HorizontalScrollView

import com.dormelia.salad.editor.R

import com.dormelia.salad.core.utils.DensityUtils

class VideoScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val mClipW = DensityUtils.dp(265)
    private val mClipH = DensityUtils.dp(56)
    private val startGap = DensityUtils.dp(23)

    private var mClipStartTime = 0f
    private var mUri = ""
    private var mTotalTime = 0f
    /**
     * Width of the whole timeline in the same unit as mClipW; starting at 1 keeps the division in
     * onScrollChanged defined before setData runs.
     */
    private var mTotalW = 1
    private var mClipTime = 2.0f
    private var mFactor = 1f

    private val mChangeListeners = mutableListOf<ScrollListener>()

    private var scrollComplete = true
    private var touchMove = false
    private var touchComplete = true
    /**
     * -1 means no scroll is in progress; onScrollChanged uses it to spot the first change of a new
     * scroll.
     */
    private var lastScrollUpdate: Long = -1
    private val delayMillis: Long = 50

    private var mProgress = 0f

    init {
        inflate(context, R.layout.scroll_layout_clip, this)
        clipToPadding = false
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun setData(
        uri: String,
        totalTime: Float,
        clipTime: Float,
        clipStartTime: Float,
        factor: Float
    ) {
        mUri = uri
        mTotalTime = totalTime
        mClipTime = clipTime
        mClipStartTime = clipStartTime
        mFactor = factor
        refreshData()
    }

    private fun refreshData() {
        findViewById<ClipTimeView>(R.id.clipVideoRuler).setData(mTotalTime, mClipTime, mClipW)
        findViewById<ClipTimeView>(R.id.clipVideoRuler).setPadding(startGap, 0, startGap, 0)
        findViewById<VideoThumView>(R.id.clipVideoTrack).setData(
            mUri,
            mClipH,
            mTotalTime,
            mClipTime,
            mFactor
        )
        // One clip window spans mClipTime seconds over mClipW, so 10 s total with a 2 s clip gives
        // 10 * 265 / 2 = 1325 in that unit.
        mTotalW = (mTotalTime * mClipW / mClipTime).toInt()
        val clipIndicatorWidth = (DensityUtils.screenWidth() - mClipW) / 2
        // Equal side padding lets scrollX 0 put the timeline start at the clip window's start;
        // subtracting startGap offsets the ruler's own startGap padding.
        val leftGap = clipIndicatorWidth - startGap
        val rightGap = leftGap
        setPadding(leftGap, 0, rightGap, 0)
        scrollToLast()
    }

    private fun scrollComplete() {
        mChangeListeners.forEach {
            it.onScrollComplete(mProgress)
        }
    }

    private fun scrollToLast() {
        // Posted so the jump happens after the new padding and child widths are in place;
        // HorizontalScrollView clamps scrollTo to the current content width.
        findViewById<FrameLayout>(R.id.llVideoClip).post {
            // Uses the same seconds-to-width ratio as mTotalW: a 4 s start with a 2 s clip scrolls
            // by two window widths.
            val offset = (mClipStartTime * mClipW / mClipTime).toInt()
            scrollTo(offset, 0)
        }
    }

    fun addChangeListener(listener: ScrollListener) {
        mChangeListeners.add(listener)
    }

    fun removeChangeListener(listener: ScrollListener) {
        mChangeListeners.remove(listener)
    }

    // Reports scroll completion once no scroll update arrived within delayMillis
    private val scrollerTask: Runnable = object : Runnable {
        override fun run() {
            if (System.currentTimeMillis() - lastScrollUpdate > delayMillis) {
                lastScrollUpdate = -1
                scrollComplete = true
                if (touchComplete) {
                    scrollComplete()
                }
            } else {
                postDelayed(this, delayMillis)
            }
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            // Masking the action lets a second finger's down be recognised, and it resets the
            // gesture state like ACTION_DOWN does.
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_DOWN -> {
                    touchMove = false
                    touchComplete = false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchComplete = true
                    // If the fling settled while the finger was still down, scrollerTask skipped
                    // the report, so it is sent here; a tap without movement sends nothing.
                    if (!forbidScroll() && scrollComplete && touchMove) {
                        scrollComplete()
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    touchComplete = false
                    touchMove = false
                }
                MotionEvent.ACTION_MOVE -> {
                    touchMove = true
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Returning before super keeps every listener silent when the clip covers the whole video.
        if (forbidScroll()) return

        super.onScrollChanged(l, t, oldl, oldt)

        scrollComplete = false
        // Only the first change of a scroll announces the start and schedules scrollerTask; later
        // changes just refresh the timestamp it checks.
        if (lastScrollUpdate == -1L) {
            mChangeListeners.forEach {
                it.onScrollStart()
            }
            postDelayed(scrollerTask, delayMillis)
        }
        lastScrollUpdate = System.currentTimeMillis()

        // This is the inverse of the width formula: with mTotalW 1325 for 10 s, scrollX 265 yields
        // 2 s.
        mProgress = (scrollX * mTotalTime) / mTotalW
        mChangeListeners.forEach {
            it.onProgressChanged(mProgress)
        }
    }

    // Scrolling is disabled when the whole video fits into the clip window
    private fun forbidScroll(): Boolean {
        // The values are compared in whole hundredths, so a 2.004 s video with a 2 s clip counts
        // as fitting (200 <= 200).
        return (mTotalTime * 100).toInt() <= (mClipTime * 100).toInt()
    }

    /**
     * Callbacks come from touch, scroll and posted runnables on the view's thread, in the order
     * the listeners were added.
     */
    interface ScrollListener {
        fun onScrollStart()
        fun onScrollComplete(progress: Float)
        fun onProgressChanged(progress: Float)
    }
}
