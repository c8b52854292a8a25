/*
 * Runs the editor's default state, wiring the video track view, the preview player's LiveData and
 * the bottom-bar buttons to the player and to moves into the expand, swap and music states.
 * Binding registers a scroll and selection listener and four observers that push player and track
 * data into the views. Each resume shows and re-enables the top controls, re-attaches the lazy
 * scene listener, brings bottom views back according to currentState and installs throttled click
 * handlers. Unbinding detaches that listener and dims the controls. Each transition fades views
 * out over 300 ms and acts from a 300 ms delayed post.
 */
package com.dormelia.salad.editor.render.component

import android.app.Activity
import android.content.res.Resources
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.dormelia.salad.core.utils.DensityUtils
import e.a.a.a.log.AppLog
import advance.statistic.AdvanceStatistic
import editor.render.state.BottomOutRunnable
import editor.render.state.StateViewRunnable
import editor.render.state.ThrottledActionClickListener
import editor.render.state.ThrottledClickListener
import app.editor.preview.ExpandMode
import app.editor.preview.MusicMode
import app.editor.preview.SwapState
import app.editor.view.VideoTrackAdapter
import app.editor.model.VideoTrack
import com.hjq.toast.ToastUtils
import com.dormelia.salad.core.R as CoreR
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.widget.VideoTrackView
import com.dormelia.salad.editor.render.preview.PreviewPlayerMgr
import com.dormelia.salad.editor.widget.TimeLineView

class DefaultStateComponent(activityResultRegistry: ActivityResultRegistry) :
    BaseStateComponent(activityResultRegistry) {

    /**
     * Set only when the low-volume toast is shown, so the toast appears at most once per instance;
     * while volume is adequate it stays false and the check repeats on every resume.
     */
    private var volumeTipShown = false

    /**
     * The listener added here is a separate object from trackChangeListener. The observers send
     * fade values to the track's progress (type 0), progress values to the timeline percent (type
     * 1), playing to the play button and videoTrack to the track's data.
     */
    override val onBindAction: ((ComponentActivity) -> Unit) = {
        val playerMgr = previewViewModel.previewPlayerMgr

        // 轨道滚动事件
        it.findViewById<VideoTrackView>(R.id.editorVideoTrack)
            .addOnTrackChangeListener(object : VideoTrackAdapter() {
                // Pausing when a drag begins means the seekTo calls that follow set the shown
                // frame instead of competing with playback.
                override fun onScrollStarted() {
                    playerMgr.pause()
                }

                // The track's progress value goes straight to seekTo, so both sides use the same
                // progress scale.
                override fun onScrollProgress(progress: Float) {
                    playerMgr.seekTo(progress)
                }

                // 轨道选中，调整中心光标的位置和高度
                override fun onSceneSelected(
                    paragraph: Int,
                    scene: Int,
                    tailSlide: Boolean
                ) {
                    // A tail-slide selection moves the cursor to 23 dp from the top and makes it
                    // 169 dp tall; any other selection uses 30 dp and 142 dp, all converted to
                    // pixels first.
                    it.findViewById<View>(R.id.trackCenterCursor).run {
                        val marginTopDp = DensityUtils.dpToPx(
                            if (tailSlide) 23 else 30
                        )
                        val heightDp = DensityUtils.dpToPx(
                            if (tailSlide) 169 else 142
                        )
                        DensityUtils.updateMargins(
                            this,
                            topMargin = marginTopDp,
                        )
                        // Assigning layoutParams back, rather than only changing height, is what
                        // makes the view request a new layout with the new height.
                        val params = layoutParams
                        params.height = heightDp
                        layoutParams = params
                    }
                }
            })

        // observeTracksData
        playerMgr.fade.observe(it, TrackProgressObserver(type = 0, it)) // 轨道播放进度
        playerMgr.progress.observe(it, TrackProgressObserver(type = 1, it)) // 播放进度
        playerMgr.playing.observe(it, PlayPauseObserver(it, playerMgr)) // 播放或者暂停
        previewViewModel.videoTrack.observe(
            it,
            TrackDataObserver(it)
        ) // 轨道数据

    }

    /**
     * Reading trackChangeListener.value gets the same lazy instance that onResumeAction added,
     * which removal needs. The three top-bar controls drop to 60% alpha and stop taking clicks
     * until the next resume restores them.
     */
    override val onUnbindAction: ((ComponentActivity) -> Unit) = {
        it.findViewById<VideoTrackView>(R.id.editorVideoTrack)
            .removeOnTrackChangeListener(trackChangeListener.value)
        arrayOf(
            it.findViewById<TextView>(R.id.tvEditResolution),
            it.findViewById<ImageButton>(R.id.ibEditorBack),
            it.findViewById<ConstraintLayout>(R.id.ibEditorExport)
        ).forEach { item ->
            item.alpha = .6f
            item.isEnabled = false
        }
    }

    /**
     * Unhides the editor chrome, restores the controls that unbind dimmed, and re-adds the lazy
     * scene listener, so each unbind/resume pair leaves one registration.
     */
    override val onResumeAction: ((ComponentActivity) -> Unit) = {
        arrayOf(
            it.findViewById<ImageButton>(R.id.ibEditorBack), it.findViewById<ConstraintLayout>(
                R.id.ibEditorExport
            ), it.findViewById<TimeLineView>(
                R.id.editTimeLine
            ), it.findViewById<ConstraintLayout>(R.id.containerTrack), it.findViewById<TextView>(
                R.id.tvEditResolution
            ), it.findViewById<View>(R.id.editTopBg), it.findViewById<ImageButton>(R.id.btnPlayPause), it.findViewById<ImageView>(R.id.ivWatermarkControl)
        ).forEach { item ->
            item.show()
        }

        arrayOf(
            it.findViewById<TextView>(R.id.tvEditResolution),
            it.findViewById<ImageButton>(R.id.ibEditorBack),
            it.findViewById<ConstraintLayout>(R.id.ibEditorExport)
        ).forEach { item ->
            item.alpha = 1.0f
            item.isEnabled = true
        }

        it.findViewById<View>(R.id.unityMask).hide()

        it.findViewById<VideoTrackView>(R.id.editorVideoTrack)
            .addOnTrackChangeListener(trackChangeListener.value)

        // 根据切换前的状态恢复底部视图
        when (currentState) {
            // Each branch animates back in the views that the matching exit faded out: expand
            // faded only bottomDefault, swap also faded the cursor and the track's scroll view,
            // and music faded the cursor and the whole track view.
            ExpandMode -> animateIn(it.findViewById<View>(R.id.bottomDefault)!!)
            SwapState -> {
                animateIn(it.findViewById<View>(R.id.bottomDefault)!!)
                animateIn(it.findViewById<View>(R.id.trackCenterCursor)!!)
                animateIn(it.findViewById<VideoTrackView>(R.id.editorVideoTrack)!!.trackScrollView)
            }

            MusicMode -> {
                animateIn(it.findViewById<View>(R.id.bottomDefault)!!)
                animateIn(it.findViewById<View>(R.id.trackCenterCursor)!!)
                animateIn(it.findViewById<VideoTrackView>(R.id.editorVideoTrack)!!)
            }

            else -> {
                // With no earlier mode to undo, panels are set directly with no animation: default
                // shown, expand and music hidden.
                it.findViewById<View>(R.id.bottomDefault).show()
                it.findViewById<View>(R.id.bottomExpand).hide()
                it.findViewById<View>(R.id.bottomMusic).hide()
            }
        }
        it.findViewById<VideoTrackView>(R.id.editorVideoTrack).shrinkTracks()

        it.findViewById<TimeLineView>(R.id.editTimeLine)!!.setTotalTime(getConfig().totalTime())

        it.findViewById<View>(R.id.wordLayout).setOnClickListener { view ->
            // 500ms 内的重复点击忽略
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            // The tag keeps the time of the last accepted click, and rejected clicks leave it
            // alone. Example: accepted at 1000 ms, a click at 1400 ms gives 400, which is not over
            // 500, so it is ignored; one at 1600 ms gives 600 and is accepted. An empty tag (first
            // click) is always accepted.
            val currentTimeMillis = System.currentTimeMillis()
            if (lastClickTime == null || currentTimeMillis - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTimeMillis)
                // Reports the element action with the view model's subElementId before showing the
                // word-editing tip.
                AdvanceStatistic.reportElementAction("edit_page_character", mapOf("sub_element_id" to previewViewModel.subElementId, "page" to "template_edit_page"))
                ToastUtils.show(R.string.edit_word_tip)
            }
        }
        it.findViewById<View>(R.id.swapLayout).setOnClickListener { view ->
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTimeMillis = System.currentTimeMillis()
            if (lastClickTime == null || currentTimeMillis - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTimeMillis)
                // The button takes the paragraph under the center of the track and passes scene -1
                // with tailSlide false. The track's own swap gesture passes the real scene with
                // tailSlide true.
                val paragraph =
                    it.findViewById<VideoTrackView>(R.id.editorVideoTrack).centerParagraph()
                animateOutAndSwap(it, paragraph, -1, tailSlide = false)
            }
        }
        it.findViewById<View>(R.id.musicLayout).setOnClickListener { view ->
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTimeMillis = System.currentTimeMillis()
            if (lastClickTime == null || currentTimeMillis - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTimeMillis)
                // The cursor, bottomDefault and track view each fade out and slide by
                // translationOffset over 300 ms. Only the track view's delayed post carries a
                // runnable, BottomOutRunnable, timed to match the fade.
                it.findViewById<View>(R.id.trackCenterCursor)?.run {
                    // Resetting translation and alpha first makes every fade start from a fully
                    // visible, unshifted view, even if an earlier animation left it hidden.
                    translationY = 0f
                    alpha = 1f
                    animate().setDuration(300L)
                        .alpha(0f).translationY(BaseStateComponent.translationOffset)
                        .withEndAction(StateViewRunnable(this@DefaultStateComponent, this))
                        .start()
                    postDelayed({
                    }, 300L)
                }
                it.findViewById<View>(R.id.bottomDefault)?.run {
                    translationY = 0f
                    alpha = 1f
                    animate().setDuration(300L)
                        .alpha(0f).translationY(BaseStateComponent.translationOffset)
                        .withEndAction(StateViewRunnable(this@DefaultStateComponent, this))
                        .start()
                    postDelayed({
                    }, 300L)
                }

                it.findViewById<VideoTrackView>(R.id.editorVideoTrack)?.run {
                    translationY = 0f
                    alpha = 1f
                    animate()
                        .setDuration(300L)
                        .alpha(0f)
                        .translationY(BaseStateComponent.translationOffset).withEndAction(
                            StateViewRunnable(this@DefaultStateComponent, this)
                        )
                        .start()
                    postDelayed(BottomOutRunnable(this@DefaultStateComponent), 300L)
                }
                // Playback pauses once the exit animations are scheduled.
                previewViewModel.previewPlayerMgr.pause()
            }
        }
        previewViewModel.refresh()

        // 检测音量
        if (!volumeTipShown) {
            // Compares the music stream's current volume to its maximum. Example: max 15, current
            // 2 gives 0.13, under 0.2, so the tip shows; current 3 gives exactly 0.2, which is not
            // under 0.2, so no tip.
            val audioManager =
                it.getSystemService(Activity.AUDIO_SERVICE) as AudioManager
            val volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / volume.toFloat() < 0.2f) {
                ToastUtils.show(R.string.audio_volume_tip)
                volumeTipShown = true
            }
        }
    }

    /**
     * Lazy creation keeps one listener object, so the instance added in onResumeAction is the same
     * one onUnbindAction removes.
     */
    private val trackChangeListener = lazy {
        object : VideoTrackAdapter() {
            override fun onSceneSelected(
                paragraph: Int, scene: Int, tailSlide: Boolean
            ) {
                // activity is read when a scene is selected, not when the listener is
                // created.
                val activity = activity
                // Only tail-slide selections lead to expand mode; other selections are ignored by
                // this listener.
                if (tailSlide) {
                    // expand
                    activity.findViewById<View>(R.id.bottomDefault)?.run {
                        translationY = 0f
                        alpha = 1f
                        animate().setDuration(300L)
                            .alpha(0f)
                            .translationY(BaseStateComponent.translationOffset)
                            .withEndAction(StateViewRunnable(this@DefaultStateComponent, this))
                            .start()
                        // The state push waits 300 ms to match the fade. The bundle carries the
                        // selected paragraph and scene under "paragraph" and "scene". Any
                        // exception is logged and not rethrown.
                        postDelayed({
                            try {
                                pushState(
                                    ExpandMode, Bundle().apply {
                                        putInt("paragraph", paragraph)
                                        putInt("scene", scene)
                                    }
                                )
                            } catch (e: Exception) {
                                AppLog.error("BaseStateComponent", "bottomOut onEnd:", e)
                            }
                        }, 300L)
                    }
                }
            }

            /**
             * A swap gesture on the track uses the real scene index and tailSlide true, unlike the
             * swap button.
             */
            override fun onSceneSwap(paragraph: Int, scene: Int) {
                animateOutAndSwap(activity, paragraph, scene, tailSlide = true)
            }
        }
    }

    /**
     * When playing turns true, the button shows the pause icon and gets a
     * ThrottledActionClickListener; when it turns false, it shows the play icon, gets a
     * ThrottledClickListener and calls onStopOrPause on the track. Each update replaces the click
     * listener, so the button's action follows the playing state. Null values are skipped, and a
     * non-Boolean value throws.
     */
    class PlayPauseObserver(
        private val activity: ComponentActivity,
        val playerMgr: PreviewPlayerMgr
    ) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            (t as Boolean?)?.let { state ->
                if (state) {
                    activity.findViewById<ImageButton>(R.id.btnPlayPause)
                        .setImageResource(R.drawable.comm_ic_pause_white)
                    activity.findViewById<ImageButton>(R.id.btnPlayPause)
                        .setOnClickListener(ThrottledActionClickListener(500L, this))
                } else {
                    activity.findViewById<ImageButton>(R.id.btnPlayPause)
                        .setImageResource(R.drawable.comm_ic_play_white)
                    activity.findViewById<ImageButton>(R.id.btnPlayPause)
                        .setOnClickListener(ThrottledClickListener(500L, this))
                    activity.findViewById<VideoTrackView>(R.id.editorVideoTrack).onStopOrPause()
                }
            }
        }
    }

    /**
     * Pushes each non-null VideoTrack into the track view; null values are skipped.
     */
    private class TrackDataObserver(
        private val activity: ComponentActivity
    ) : Observer<Any?> {
        override fun onChanged(t: Any?) {
            (t as VideoTrack?)?.let { data ->
                activity.findViewById<VideoTrackView>(R.id.editorVideoTrack).setData(data)
            }
        }
    }

    /**
     * type picks the target: 0 sets the track view's progress, 1 sets the timeline's percent, and
     * any other value does nothing.
     */
    private class TrackProgressObserver(
        private val type: Int,
        private val activity: ComponentActivity
    ) : Observer<Any?> {
        /**
         * Both branches cast without a null check, so these LiveData values must be non-null
         * Floats.
         */
        override fun onChanged(t: Any?) {
            when (type) {
                0 -> {
                        (t as Float).let { progress ->
                            activity.findViewById<VideoTrackView>(R.id.editorVideoTrack)
                                .setProgress(progress)
                        }
                }
                1 -> (t as Float).let { progress ->
                    activity.findViewById<TimeLineView>(R.id.editTimeLine)
                        .updatePercent(progress)
                }
            }
        }
    }

    /**
     * Pauses playback, then fades bottomDefault, the cursor and the track's scroll view over 300
     * ms. Only the scroll view's post starts the swap state.
     */
    fun animateOutAndSwap(
        activity: Activity,
        paragraph: Int,
        scene: Int,
        tailSlide: Boolean
    ) {
        previewViewModel.previewPlayerMgr.pause()
        activity.findViewById<View>(R.id.bottomDefault)?.run {
            translationY = 0f
            alpha = 1f
            animate().setDuration(300L)
                .alpha(0f).translationY(BaseStateComponent.translationOffset)
                .withEndAction(StateViewRunnable(this@DefaultStateComponent, this))
                .start()
            postDelayed({
            }, 300L)
        }
        activity.findViewById<View>(R.id.trackCenterCursor)?.run {
            translationY = 0f
            alpha = 1f
            animate()
                .setDuration(300L)
                .alpha(0f)
                .translationY(BaseStateComponent.translationOffset).withEndAction(
                    StateViewRunnable(this@DefaultStateComponent, this)
                )
                .start()
            postDelayed({
            }, 300L)
        }
        // The safe call means that with a null trackScrollView nothing is posted, so switchToSwap
        // never runs.
        activity.findViewById<VideoTrackView>(R.id.editorVideoTrack).trackScrollView?.run {
            translationY = 0f
            alpha = 1f
            animate()
                .setDuration(300L)
                .alpha(0f)
                .translationY(BaseStateComponent.translationOffset).withEndAction(
                    StateViewRunnable(this@DefaultStateComponent, this)
                )
                .start()
            postDelayed({
                try {
                    // Runs 300 ms later, after the fade ends, with the paragraph, scene and
                    // tailSlide passed in; any exception is logged with the same tag and message
                    // that the expand path uses.
                    SwapStateComponent.switchToSwap(
                        this@DefaultStateComponent,
                        paragraph,
                        scene,
                        tailSlide = tailSlide
                    )
                } catch (e: Exception) {
                    AppLog.error("BaseStateComponent", "bottomOut onEnd:", e)
                }
            }, 300L)
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
