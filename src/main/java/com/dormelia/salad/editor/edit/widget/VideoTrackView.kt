/*
 * Shows a video track as a horizontal strip of paragraph views and keeps its scroll position in
 * step with a playback progress fraction between 0 and 1. setData rebuilds one VideoParagraphView
 * per paragraph, and those views report scene taps and long presses back to dealSelectStatus and
 * to the registered TrackChangeListeners. Playback calls setProgress, which locks the inner scroll
 * view and scrolls this view to the matching offset. User drags call changePlayStatus(false), and
 * only then does onScrollChanged report progress, start and stop events. Selection and visibility
 * changes are ignored while the isPlaying flag is set.
 */
package com.dormelia.salad.editor.edit.widget

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.dormelia.salad.core.utils.DensityUtils
import app.editor.preview.toRoundedInt
import app.editor.model.VideoParagraph
import app.editor.model.VideoTrack
import com.dormelia.salad.core.widgets.SaladScrollView
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.data.VideoScene
import com.dormelia.salad.core.R as CoreR

class VideoTrackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * Last track passed to setData; initData and centerParagraph read from it, and both do nothing
     * useful until it is set.
     */
    private var mVideoTrack: VideoTrack? = null

    private var mDuration: Double = 0.0

    private val mVideoParagraphs = ArrayList<VideoParagraphView>()

    /**
     * Paragraph id and scene index of the current selection; -1 in both means nothing is selected.
     */
    private var mSelectParagraph = -1

    private var mSelectScene = -1

    /**
     * When false, drags are refused in onTouchEvent and flings are given zero velocity, so the
     * user cannot scroll a hidden track.
     */
    private var mTrackShow = true

    private var mLastMills: Long = System.currentTimeMillis()

    private var mSelect = false

    private val mChangeListeners = mutableListOf<TrackChangeListener>()

    private var progress: Float = 0f
    /**
     * Set only by changePlayStatus(false); onScrollChanged reports nothing while it is false, so
     * scrolls driven by setProgress do not echo back to listeners.
     */
    private var isFromUser = false
    /**
     * While true, dealSelectStatus and setTrackVisible return at once.
     */
    private var isPlaying = false

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_layout_track, this)
        clipToPadding = false
        overScrollMode = View.OVER_SCROLL_NEVER

        this.layoutTransition?.apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }

        findViewById<SaladScrollView>(R.id.trackScroll)?.apply {
            this.layoutTransition?.apply {
                enableTransitionType(LayoutTransition.CHANGING)
            }
        }

        findViewById<VideoTimeView>(R.id.videoTrackTime).setOnClickListener { view ->
            // Ignore clicks within 500 ms of the previous one
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTime)
            }
        }

        // A tap on the empty track area clears any selection, with the same 500 ms debounce stored
        // in the view tag.
        DensityUtils.arrayOfViews(findViewById<FrameLayout>(R.id.trackRoot)!!,
            findViewById<LinearLayout>(R.id.trackContainer)).forEach {
            it.setOnClickListener { view ->
                // Ignore clicks within 500 ms of the previous one
                val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
                val currentTime = System.currentTimeMillis()
                if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                    view.setTag(CoreR.id.last_click_time, currentTime)
                    dealSelectStatus(-1, -1, false)
                }
            }
        }

    }

    /**
     * Rebuilds every child view from mVideoTrack: old paragraph views are removed and the list is
     * cleared before new ones are added, so ids in mVideoParagraphs always match the current
     * track.
     */
    private fun initData() {
        mVideoTrack?.apply {
            mDuration = duration
            findViewById<VideoTimeView>(R.id.videoTrackTime).setDuration(duration)
            findViewById<LinearLayout>(R.id.trackContainer).removeAllViews()
            mVideoParagraphs.clear()
            videoParagraphs.forEach { paragraphs ->
                VideoParagraphView(context).also { videoParagraphView ->
                    videoParagraphView.setData(paragraphs)

                    val useMargin = FrameLayout.LayoutParams(-2, -2).also {
                        // The gap after each paragraph is one seventh of the screen width per unit
                        // of clipTime; with a 1050 px screen and clipTime 2, the margin is 150 * 2
                        // = 300 px.
                        it.rightMargin = (DensityUtils.screenWidth() / 7 * paragraphs.clipTime).toRoundedInt()
                    }

                    findViewById<LinearLayout>(R.id.trackContainer).addView(
                        videoParagraphView, useMargin
                    )
                    mVideoParagraphs.add(videoParagraphView)
                    // Callbacks below read mParagraphId when they fire, not when they are
                    // registered, so setting it after registration still passes the right id.
                    videoParagraphView.mParagraphId = paragraphs.id
                    videoParagraphView.onSelectChane { index, select ->
                        dealSelectStatus(
                            videoParagraphView.mParagraphId, index, select
                        )
                    }
                    videoParagraphView.onLongClick { index ->
                        mChangeListeners.forEach {
                            it.onSceneLongClick(videoParagraphView.mParagraphId, index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by dealDelayScroll and read by scrollToScene to wait 200 ms before scrolling.
     */
    private var delayScroll = false

    /**
     * A switch between different paragraphs where either one has a scene of level 2 or more delays
     * the scroll, giving the layout time to change size before the offset is computed; reselecting
     * in the same paragraph never delays.
     */
    private fun dealDelayScroll(oldId: Int, newId: Int) {
        if (oldId != newId) {
            val oldExpand = getParagraph(oldId)?.expandScenes?.firstOrNull {
                it.level >= 2
            } != null
            val newExpand = getParagraph(newId)?.expandScenes?.firstOrNull {
                it.level >= 2
            } != null
            delayScroll = oldExpand || newExpand
        } else {
            delayScroll = false
        }
    }

    /**
     * Applies a selection or clears it, resizes the track padding and notifies every listener with
     * the same arguments, even when nothing changed.
     */
    internal fun dealSelectStatus(paragraphId: Int, sceneId: Int, select: Boolean) {
        if (isPlaying) {
            return
        }
        mSelect = select
        if (mSelect) {
            // dealDelayScroll must run before mSelectParagraph is overwritten, because it compares
            // the old id with the new one.
            dealDelayScroll(mSelectParagraph, paragraphId)
            mSelectParagraph = paragraphId
            mSelectScene = sceneId

            mVideoParagraphs.forEach { paragraph ->
                if (paragraph.mParagraphId == paragraphId) {
                    paragraph.expand(mSelectScene)
                    // getSelectScene reads mSelectParagraph and mSelectScene, which were set just
                    // above, so this scrolls to the newly expanded scene.
                    scrollToScene(getSelectScene())
                } else {
                    paragraph.close()
                }
            }

            val sceneDateLevel2 = getSelectParagraph()?.expandScenes?.firstOrNull {
                it.level >= 2
            }

            // Top padding drops from 62 dp to 32 dp when the selected paragraph has a scene of
            // level 2 or more, leaving 30 dp more room for the taller content.
            findViewById<SaladScrollView>(R.id.trackScroll).setPadding(
                0, DensityUtils.dpToPx(if (sceneDateLevel2 != null) 32 else 62), 0, 0
            )
        } else {
            mSelectParagraph = -1
            mSelectScene = -1
            mVideoParagraphs.forEach {
                it.close()
            }

            findViewById<SaladScrollView>(R.id.trackScroll).setPadding(
                0, DensityUtils.dpToPx(62), 0, 0
            )
        }

        postInvalidate()
        mChangeListeners.forEach {
            it.onSceneSelected(paragraphId, sceneId, select)
        }
    }

    /**
     * Any drag ends playback mode, which re-enables the inner scroll and lets onScrollChanged
     * report user progress.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        val action = event.action and MotionEvent.ACTION_MASK

        if (action == MotionEvent.ACTION_MOVE) {
            if (!mTrackShow) {
                return false
            }
            changePlayStatus(false)
        }

        return super.onTouchEvent(event)
    }

    override fun fling(velocityX: Int) {
        super.fling(
            if (mTrackShow) {
                velocityX
            } else {
                0
            }
        )
    }

    /**
     * Scrolls only when the current position lies outside the scene. With duration 10000,
     * startIndex 2000 and endIndex 4000, the scene spans 0.2 to 0.4; at 0.1 the view scrolls to
     * 0.202, at 0.5 it scrolls to 0.398, and at 0.3 it stays put. The 0.002 nudge lands the
     * position just inside the scene unless the edge is 0 or 1.
     */
    private fun scrollToScene(sceneDate: VideoScene?) {
        sceneDate?.apply {
            val startProgress = (startIndex / mDuration).toFloat()
            val endProgress = (endIndex / mDuration).toFloat()
            val delayTime = if (delayScroll) 200L else 0
            val currentProgress = getProgress()
            if (currentProgress in 0.0f..startProgress) {
                postDelayed({
                    scrollWithProgress(if (0f == startProgress) {
                        startProgress
                    } else {
                        startProgress + 0.002f
                    })
                }, delayTime)
            } else if (currentProgress in endProgress..1.0f) {
                postDelayed({
                    scrollWithProgress(if (1f == endProgress) {
                        endProgress
                    } else {
                        endProgress - 0.002f
                    })
                }, delayTime)
            }
        }
    }

    val trackScrollView: SaladScrollView
        get() = findViewById<SaladScrollView>(R.id.trackScroll)!!

    interface TrackChangeListener {
        fun onScrollProgress(progress: Float)
        fun onSceneSelected(paragraphId: Int, sceneId: Int, select: Boolean)
        fun onScrollStarted()
        fun onScrollStopped()

        fun onSceneLongClick(paragraphId: Int, sceneId: Int)

        /**
         * Has an empty default, so listeners may leave it out.
         */
        fun onSceneSwap(paragraphId: Int, sceneId: Int) {}

    }

    fun addOnTrackChangeListener(listener: TrackChangeListener) {
        mChangeListeners.add(listener)
    }

    fun removeOnTrackChangeListener(listener: TrackChangeListener) {
        mChangeListeners.remove(listener)
    }

    /**
     * Playback mode forces the track visible first, because setTrackVisible ignores calls once
     * isPlaying is true.
     */
    private fun changePlayStatus(isPlay: Boolean) {
        if (isPlay) {
            setTrackVisible(true)
            isFromUser = false
            isPlaying = true
            findViewById<SaladScrollView>(R.id.trackScroll).canScroll(false)
        } else {
            isFromUser = true
            isPlaying = false
            findViewById<SaladScrollView>(R.id.trackScroll).canScroll(true)
        }
    }

    /**
     * INVISIBLE hides the inner scroll view but keeps its layout space, so scroll offsets and
     * progress values stay valid.
     */
    fun setTrackVisible(visible: Boolean) {
        if (isPlaying) {
            return
        }
        mTrackShow = visible
        findViewById<SaladScrollView>(R.id.trackScroll).visibility =
            if (mTrackShow) VISIBLE else INVISIBLE
        postInvalidate()
    }

    private val delayMillis = 100L
    private var lastScrollUpdate: Long = -1

    /**
     * Polls every 100 ms after a user scroll begins. Once 100 ms pass with no new onScrollChanged
     * call, it reports onScrollStopped and resets lastScrollUpdate to -1, so the next scroll
     * reports onScrollStarted again.
     */
    private val scrollerTask: Runnable = object : Runnable {
        override fun run() {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastScrollUpdate > 100) {
                lastScrollUpdate = -1
                mChangeListeners.forEach {
                    it.onScrollStopped()
                }
            } else {
                postDelayed(this, delayMillis)
            }
        }
    }

    /**
     * Only the first change after a stop sends onScrollStarted and starts the poll. Later changes
     * just refresh the timestamp that scrollerTask checks.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (!isFromUser) return
        if (lastScrollUpdate == -1L) {
            mChangeListeners.forEach {
                it.onScrollStarted()
            }
            postDelayed(scrollerTask, delayMillis)
        }
        lastScrollUpdate = System.currentTimeMillis()
        mChangeListeners.forEach {
            // The progress value is scrollX over the scrollable range; with trackRoot 3000 px wide
            // and this view 1000 px, a scrollX of 500 gives 500 / 2000 = 0.25.
            it.onScrollProgress(
                scrollX.toFloat() / (findViewById<FrameLayout>(R.id.trackRoot).measuredWidth - measuredWidth)
            )
        }
    }

    /**
     * Re-applies the earlier selection after the rebuild, so a data refresh keeps the expanded
     * paragraph and scene when their ids still exist.
     */
    fun setData(trackData: VideoTrack) {
        mVideoTrack = trackData
        initData()
        dealSelectStatus(mSelectParagraph, mSelectScene, mSelect)
    }

    /**
     * Values outside 0 to 1 are dropped without changing state; a valid value enters playback mode
     * and smooth-scrolls to that fraction.
     */
    fun setProgress(progress: Float) {
        if ((progress < 0) || (progress > 1)) {
            return
        }
        this.progress = progress
        changePlayStatus(true)
        scrollWithProgress(progress)
        mLastMills = System.currentTimeMillis()
    }

    /**
     * Does nothing when nothing is selected, so listeners get no onSceneSelected call in that
     * case.
     */
    fun shrinkTracks() {
        if (!mSelect) {
            return
        }
        dealSelectStatus(-1, -1, false)
    }

    /**
     * When two views share an id, the later one in the list wins; the same holds for getScene and
     * updateScene.
     */
    private fun getParagraph(paragraphId: Int): VideoParagraph? {
        return mVideoParagraphs.findLast {
            it.mParagraphId == paragraphId
        }?.getParagraphData()
    }

    fun getSelectScene(): VideoScene? {
        return getScene(mSelectParagraph, mSelectScene)
    }

    private fun getScene(paragraphId: Int, selectScene: Int): VideoScene? {
        return mVideoParagraphs.findLast {
            it.mParagraphId == paragraphId
        }?.getScene(selectScene)
    }

    private fun updateScene(paragraphId: Int, sceneId: Int, sceneDate: VideoScene) {
        mVideoParagraphs.findLast {
            it.mParagraphId == paragraphId
        }?.updateScene(sceneId, sceneDate)
    }

    private fun getSelectParagraph(): VideoParagraph? {
        return getParagraph(mSelectParagraph)
    }

    fun updateSelectScene(sceneDate: VideoScene) {
        updateScene(mSelectParagraph, mSelectScene, sceneDate)
    }

    /**
     * Maps the scroll fraction to a time and returns the first paragraph whose range from
     * startIndex to endIndex + clipTime contains it. With duration 10000 and progress 0.5, a
     * paragraph spanning 4000 to 5500 with clipTime 500 matches at 5000. Returns -1 when nothing
     * matches or no track is set.
     */
    fun centerParagraph(): Int {
        val currentMillSeconds = mDuration * getProgress()
        if (mVideoTrack != null) {
            return mVideoTrack!!.videoParagraphs.firstOrNull { paragraph ->
                (currentMillSeconds in paragraph.startIndex.toDouble()..(paragraph.endIndex + paragraph.clipTime).toDouble())
            }?.id ?: -1
        }
        return -1
    }

    fun onStopOrPause() {
        changePlayStatus(false)
    }

    private fun getProgress() = scrollX.toFloat() / (findViewById<FrameLayout>(R.id.trackRoot).measuredWidth - measuredWidth)
    /**
     * Inverse of getProgress: a fraction of 0.25 over a 2000 px range gives offset 500.
     */
    private fun scrollWithProgress(dest: Float, smooth: Boolean = true) {
        val offsetX =
            (((findViewById<FrameLayout>(R.id.trackRoot).measuredWidth - measuredWidth) * dest)).toInt()
        if (smooth) {
            smoothScrollTo(offsetX, 0)
        } else {
            scrollTo(offsetX, 0)
        }
    }

    /**
     * Both the paragraph container and the time view get padding of half this view's width on each
     * side; with a 1080 px width that is 540 px, so the first and last content can scroll to the
     * middle of the view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpec = MeasureSpec.getSize(widthMeasureSpec)
        findViewById<LinearLayout>(R.id.trackContainer).setPadding(
            (widthSpec / 2), 0, (widthSpec / 2), 0
        )
        findViewById<VideoTimeView>(R.id.videoTrackTime).setPadding(
            (widthSpec / 2), 0, (widthSpec / 2), 0
        )
    }

}
