/*
 * Runs the crop-and-speed panel of the preview editor: a secondary video player, a draggable clip
 * window and a speed ruler together choose a start position (cutFrom) and a playback factor for
 * the current media item. The setup lambda wires the player, clip view and ruler listeners to
 * cropViewModel. The resume lambda loads crop data, shows the panel and starts playback at
 * cutFrom. The hide lambda animates the panel out and pops the state. Confirming sends uri, cut
 * range and factor to the preview view model on an IO coroutine, and the panel closes when the
 * preview next asks to blit.
 */
package com.dormelia.salad.editor.render.component

import android.util.Rational
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.dormelia.salad.editor.render.preview.PreviewPlayerMgr
import com.dormelia.salad.editor.widget.TimeLineView
import com.dormelia.salad.editor.widget.VideoClipView
import com.dormelia.salad.editor.widget.VideoScrollView
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import com.kk.taurus.playerbase.widget.BaseVideoView
import app.editor.preview.applyReplace
import app.editor.preview.isVertical
import e.a.a.a.log.AppLog
import app.render.compress.VideoScaler
import app.codec.MoviePlanManager
import support.ui.kit.ext.showLoading as showLoadingDialog
import hsicen.ruler.BooheeRuler
import hsicen.ruler.KgNumberLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import widget.ruler.RulerCallback
import kotlin.math.max

/**
 * State component whose three action lambdas are exposed through the overridden getters at the
 * bottom; it also pauses or stops the crop player on the matching lifecycle callbacks.
 */
class CropStateComponent(
    activityResultRegistry: ActivityResultRegistry
) : BaseStateComponent(activityResultRegistry) {

    /**
     * Returned as onBindAction; registers every listener on the crop views and stores the player
     * reference used by onPause and onDestroy.
     */
    private val previewSetup: PreviewEditorActivity.() -> Unit = {
        cropPlayer = findViewById(R.id.cropVideo)
        val ar = if (isVertical(previewViewModel.ratio)) {
            AspectRatio.AspectRatio_FILL_WIDTH
        } else {
            AspectRatio.AspectRatio_FILL_HEIGHT
        }
        findViewById<BaseVideoView>(R.id.cropVideo).run {
            // Render type, aspect and decoder are set before any data source is attached, which
            // happens later in viewSetup or the error handler.
            setRenderType(0)
            setAspectRatio(ar)
            switchDecoder(1)
        }
        //滑动范围监听
        findViewById<VideoClipView>(R.id.videoClipView).addChangeListener(object : VideoScrollView.ScrollListener {
            // While isInitialized is true, the selected and progress observers ignore player
            // callbacks, so the drag is not fought by the observer's loop-to-start seek.
            override fun onScrollStart() {
                cropViewModel.isInitialized = true
                findViewById<BaseVideoView>(R.id.cropVideo).pause()
                findViewById<VideoClipView>(R.id.videoClipView).setProgress(0f)
            }

            // The value is cut to three decimals and multiplied by factor to give source seconds,
            // then by 1000 for milliseconds; e.g. 0.4567 with factor 2 becomes 0.456 * 2 * 1000 =
            // 912 ms.
            override fun onProgressChanged(percent: Float) {
                findViewById<BaseVideoView>(R.id.cropVideo).seekTo(
                    (percent.times(1000).toInt() / 1000F * cropViewModel.factor * 1000).toInt()
                )
            }

            // The same three-decimal truncation is used here, so cutFrom matches the last seek
            // made during the drag.
            override fun onScrollComplete(percent: Float) {
                cropViewModel.isInitialized = false
                cropViewModel.cutFrom =
                    (percent.times(1000).toInt() / 1000F) * cropViewModel.factor
                findViewById<BaseVideoView>(R.id.cropVideo).start()
            }
        })
        findViewById<BaseVideoView>(R.id.cropVideo).setOnPlayerEventListener { i, bundle ->
            if (findViewById<BaseVideoView>(R.id.cropVideo).visibility != View.VISIBLE) {
                // Events are dropped while the crop player is hidden, so a player still sending
                // events after the panel closes does not change the view model.
                return@setOnPlayerEventListener
            }
            // playerbase event codes
            when (i) {
                -99031 -> {
                    // player state carried under "int_data"
                    val state = bundle?.getInt("int_data")
                    // The null case also falls through to setSelected(true), because null differs
                    // from 3.
                    if (state != 1 && state != 2) {
                        cropViewModel.setSelected(state != 3)
                    }
                }
                -99019 -> {
                    val player = findViewById<BaseVideoView>(R.id.cropVideo)
                    // Position updates that arrive while paused are skipped, so a seek made while
                    // paused does not move the progress display.
                    if (!player.isPlaying) {
                        return@setOnPlayerEventListener
                    }
                    // The player position is in source milliseconds; subtracting cutFrom and
                    // clamping at zero gives the time into the clip, and dividing by factor
                    // converts it to scaled playback time.
                    val realTime = max(
                        0F,
                        bundle!!.getInt("int_arg1") - cropViewModel.cutFrom * 1000
                    )
                    cropViewModel.updateProgress(realTime / cropViewModel.factor)
                }
                -99016 -> {
                    // Reports the full clip length in milliseconds as the progress and sets
                    // selected, the same value onPause sets when playback stops.
                    cropViewModel.updateProgress(cropViewModel.clipTime * 1000F)
                    cropViewModel.setSelected(true)
                }
                -99001 -> {
                    // Resets the progress display to the start of the clip.
                    cropViewModel.updateProgress(0F)
                }
            }
        }
        findViewById<BaseVideoView>(R.id.cropVideo).setOnErrorEventListener { eventCode, bundle ->
            findViewById<BaseVideoView>(R.id.cropVideo).stopPlayback()
            // On any error the player is rebuilt from the content uri, refitted and restarted at
            // cutFrom in milliseconds.
            findViewById<BaseVideoView>(R.id.cropVideo)!!.setDataSource(DataSource(cropViewModel.getContentUri()))
            findViewById<BaseVideoView>(R.id.cropVideo).fitVideoAspect()
            findViewById<BaseVideoView>(R.id.cropVideo).start((cropViewModel.cutFrom * 1000).toInt())
        }
        findViewById<KgNumberLayout>(R.id.rulerValue)
            .bindRuler(findViewById<BooheeRuler>(com.dormelia.salad.editor.R.id.rulerVideo))
        findViewById<KgNumberLayout>(R.id.rulerValue).enableHaptic(true, 4)
        findViewById<KgNumberLayout>(R.id.rulerValue).addCallback(object : RulerCallback {
            // A new scale becomes the factor and the playback speed. The clip view is then rebuilt
            // because it draws its length and window position divided by factor.
            override fun afterScaleChanged(scale: Float) {
                AppLog.debug("hsc", "ruler scale change factor:$scale")
                cropViewModel.factor = scale
                findViewById<BaseVideoView>(R.id.cropVideo).setSpeed(scale)
                findViewById<VideoClipView>(R.id.videoClipView).syncClipView()
            }

            override fun onScaleChanging(scale: Float) {
            }
        })
    }

    private val viewSetup: ComponentActivity.() -> Unit = {

        lifecycleScope.launch {
            // Crop data is loaded before any view reads duration, clipTime, cutFrom or factor
            // below.
            cropViewModel.loadCropData()
            animateIn(findViewById(R.id.bottomVideoCrop))
            findViewById<BaseVideoView>(R.id.cropVideo).fadeShow()
            findViewById<TimeLineView>(R.id.cropTimeLine).fadeShow()
            findViewById<ImageButton>(R.id.cropPlayPause).fadeShow()
            findViewById<TimeLineView>(R.id.editTimeLine).hide()
            findViewById<ImageButton>(R.id.btnPlayPause).hide()
            findViewById<BaseVideoView>(R.id.cropVideo)!!.setDataSource(DataSource(cropViewModel.getContentUri()))
            // Posted so the player has been measured before fitVideoAspect reads its width or
            // height.
            findViewById<BaseVideoView>(R.id.cropVideo).post {
                val durationMillis = (cropViewModel.duration * 1000).toInt()
                val clipTimeMillis = (cropViewModel.clipTime * 1000).toInt()
                // a source shorter than the clip is slowed down to fill it
                if (durationMillis < clipTimeMillis) {
                    // Integer math truncates the ratio to three decimals: duration 4 s, clip 6 s
                    // gives 4000 * 1000 / 6000 = 666, so the factor is 0.666.
                    cropViewModel.factor = durationMillis * 1000 / clipTimeMillis / 1000F
                }
                findViewById<BaseVideoView>(R.id.cropVideo).setSpeed(cropViewModel.factor)
                //ruler set value
                val maxFactor = cropViewModel.duration / cropViewModel.clipTime
                // duration / clipTime is the largest factor at which the sped-up source still
                // fills the clip, e.g. 30 s over 10 s gives 3. It is converted to a ruler scale so
                // the ruler cannot go past it.
                val maxScale = cropViewModel.factorToProgress(maxFactor)
                findViewById<BooheeRuler>(R.id.rulerVideo).run {
                    AppLog.debug(
                        "hsc",
                        "scale ruler info maxfactor:${maxFactor}  maxScale:${maxScale}"
                    )
                    setLimitMaxScale(maxScale.toInt())
                    // The ruler is set to the current factor, which may already have been lowered
                    // by the short-source check above.
                    setCurrentScale(cropViewModel.factorToProgress(cropViewModel.factor))
                    refreshRuler()
                }
                // Must run after the factor is final, since the clip view is laid out in
                // factor-scaled seconds.
                findViewById<VideoClipView>(R.id.videoClipView).syncClipView()
                findViewById<TimeLineView>(R.id.cropTimeLine)!!.setTotalTime(cropViewModel.clipTime.toDouble())
                findViewById<BaseVideoView>(R.id.cropVideo).fitVideoAspect()
                // Playback starts at cutFrom converted to milliseconds, matching the clip window.
                findViewById<BaseVideoView>(R.id.cropVideo).start((cropViewModel.cutFrom * 1000).toInt())
            }
        }
        cropViewModel.selected.observe(this) {
            // During a drag the button is forced selected, because onScrollStart has paused the
            // player.
            if (cropViewModel.isInitialized) {
                findViewById<ImageButton>(R.id.cropPlayPause).isSelected = true
            } else {
                findViewById<ImageButton>(R.id.cropPlayPause).isSelected = it
            }
        }
        cropViewModel.progress.observe(this) {
            // Progress reported during a drag is ignored; the drag handler drives the clip view
            // directly.
            if (cropViewModel.isInitialized) {
                return@observe
            }
            // At or past the end, the displays are pinned to 1 and the player seeks back to
            // cutFrom and restarts, so the clip plays in a loop.
            if (it >= 1F) {
                findViewById<VideoClipView>(com.dormelia.salad.editor.R.id.videoClipView).setProgress(
                    1F
                )
                findViewById<TimeLineView>(com.dormelia.salad.editor.R.id.cropTimeLine).updatePercent(
                    1F
                )
                findViewById<BaseVideoView>(com.dormelia.salad.editor.R.id.cropVideo).seekTo(
                    (cropViewModel.cutFrom * 1000).toInt()
                )
                findViewById<BaseVideoView>(com.dormelia.salad.editor.R.id.cropVideo).start()
            } else {
                findViewById<VideoClipView>(com.dormelia.salad.editor.R.id.videoClipView).setProgress(
                    it
                )
                findViewById<TimeLineView>(com.dormelia.salad.editor.R.id.cropTimeLine).updatePercent(
                    it
                )
            }
        }
        findViewById<ImageButton>(com.dormelia.salad.editor.R.id.cropPlayPause).setOnClickListener {
            // The last click time is stored in the view's tag, so each button debounces on its
            // own; a click within 500 ms of the last accepted one is ignored.
            val lastClickTime = it.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            //  双击过快，直接return
            if (lastClickTime != null && (currentTime - lastClickTime) <= 500) {
                return@setOnClickListener
            }
            // 不是双击，设置新的时间戳
            it.setTag(com.dormelia.salad.core.R.id.last_click_time, currentTime)

            // The toggle reads the live player state rather than the selected value, so it stays
            // correct when the two differ.
            val isPlaying =
                findViewById<BaseVideoView>(com.dormelia.salad.editor.R.id.cropVideo).isPlaying
            if (isPlaying) {
                findViewById<BaseVideoView>(com.dormelia.salad.editor.R.id.cropVideo).pause()
            } else {
                findViewById<BaseVideoView>(com.dormelia.salad.editor.R.id.cropVideo).resume()
            }
        }
        findViewById<FrameLayout>(com.dormelia.salad.editor.R.id.cancelVideoCut).setOnClickListener {
            val lastClickTime = it.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            //  双击过快，直接return
            if (lastClickTime != null && (currentTime - lastClickTime) <= 500) {
                return@setOnClickListener
            }
            // 不是双击，设置新的时间戳
            it.setTag(com.dormelia.salad.core.R.id.last_click_time, currentTime)
            // Cancel closes the panel without writing any crop values back.
            hideBottomAction()
        }
        findViewById<FrameLayout>(com.dormelia.salad.editor.R.id.confirmVideoCut).setOnClickListener {
            val lastClickTime = it.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            //  双击过快，直接return
            if (lastClickTime != null && (currentTime - lastClickTime) <= 500) {
                return@setOnClickListener
            }
            // 不是双击，设置新的时间戳
            it.setTag(com.dormelia.salad.core.R.id.last_click_time, currentTime)
            // The loading dialog stays up until the preview asks to blit after updatePreview.
            val loadingDialog = showLoadingDialog()
            // Playback is paused before the IO work so the crop player stops while the scale item
            // is processed.
            findViewById<BaseVideoView>(com.dormelia.salad.editor.R.id.cropVideo).pause()
            lifecycleScope.launch(Dispatchers.IO) {
                // updateCropData runs first because the scale item below reads uri, cutFrom, cutTo
                // and factor from mCropData.
                cropViewModel.updateCropData()
                previewViewModel.processScaleItem(
                    VideoScaler.ScaleItem(
                        cropViewModel.mCropData.contentUri,
                        cropViewModel.mCropData.cutFrom,
                        cropViewModel.mCropData.cutTo,
                        cropViewModel.mCropData.factor
                    )
                )
                // For videos, the media item and selection are written into the config.
                if (cropViewModel.isVideo) {
                    getConfig().applyReplace(
                        cropViewModel.mediaItem!!,
                        cropViewModel.mediaSelection!!
                    )
                }
                // Both thumbnail caches are cleared so thumbnails are rebuilt for the new cut and
                // speed.
                previewViewModel.clipThumbnailCache.clear()
                previewViewModel.thumbnailGenerator.clearCache()
                previewViewModel.updatePreview("", {
                    // The handler closes the panel on the first shouldBlit call; dismiss and hide
                    // are launched on the main thread because the handler may not be called there.
                    previewViewModel.previewPlayerMgr.addBlitHandler(object : PreviewPlayerMgr.BlitHandler {
                        override fun shouldBlit(): Boolean {
                            lifecycleScope.launch(Dispatchers.Main) {
                                loadingDialog?.dismiss()
                                hideBottomAction()
                            }
                            // Returning false tells the preview player not to blit on this call.
                            return false
                        }
                    })
                }, { })
            }
        }
    }

    /**
     * Returned as onHideAction and also called by cancel and confirm; it brings back the editor's
     * own timeline and play button, then fades out the crop views.
     */
    private val hideBottomAction: ComponentActivity.() -> Unit = {
        findViewById<BaseVideoView>(R.id.cropVideo).pause()
        findViewById<TimeLineView>(R.id.editTimeLine).fadeShow()
        findViewById<ImageButton>(R.id.btnPlayPause).fadeShow()
        findViewById<BaseVideoView>(R.id.cropVideo).fadeHide()
        findViewById<TimeLineView>(R.id.cropTimeLine).fadeHide()
        findViewById<ImageButton>(R.id.cropPlayPause).fadeHide()
        findViewById<View>(R.id.bottomVideoCrop)?.let { bottomView ->
            bottomView.translationY = 0F
            // Translation and alpha are reset first so the exit animation always starts from a
            // fully visible panel.
            bottomView.alpha = 1F
            // popState runs only in the end action, so the state is removed after the 300 ms slide
            // and fade finish.
            bottomView.animate()
                .setDuration(300L)
                .alpha(0F)
                .translationY(translationOffset)
                .withEndAction { popState() }
                .start()
        }
    }

    /**
     * Nullable, so onPause and onDestroy do nothing if previewSetup has not run.
     */
    private var cropPlayer: BaseVideoView? = null

    /**
     * The clip view gets factor-scaled values: a 20 s source with factor 2 shows as 10 s, and
     * cutFrom 4 s becomes 2. The raw factor is passed too.
     */
    private fun VideoClipView.syncClipView() {
        this.setData(
            cropViewModel.getContentUri(),
            cropViewModel.duration / cropViewModel.factor,
            cropViewModel.clipTime,
            cropViewModel.cutFrom / cropViewModel.factor,
            cropViewModel.factor
        )
    }

    /**
     * Sizes the player to the project resolution: portrait fixes width and derives height,
     * landscape fixes height and derives width. It needs a measured view, so it is called only
     * from posted or event callbacks.
     */
    private fun BaseVideoView.fitVideoAspect() {
        val res = MoviePlanManager.instance.resolution
        val aspectRatio = Rational(res.width, res.height)
        val layoutParams = this.layoutParams

        // Assumes the parent is a ConstraintLayout; the cast throws otherwise.
        if (isVertical(previewViewModel.ratio)) {
            // For a 720x1280 resolution the ratio is 0.5625, so a 1080 px wide player gets 1080 /
            // 0.5625 = 1920 px of height.
            layoutParams.height = (this.width / aspectRatio.toFloat()).toInt()
            // The player is placed between the back button and the preview guideline by cloning
            // the parent's constraints, changing two links and applying the set back.
            val parentLayout = this.parent as ConstraintLayout
            val constraintSet = ConstraintSet()
            constraintSet.clone(parentLayout)

            constraintSet.connect(
                this.id,
                ConstraintSet.TOP,
                R.id.ibEditorBack,
                ConstraintSet.BOTTOM
            )
            constraintSet.connect(
                this.id,
                ConstraintSet.BOTTOM,
                R.id.editor_preview_guideline,
                ConstraintSet.TOP
            )

            constraintSet.applyTo(parentLayout)
        } else {
            // For a 1280x720 resolution and a 600 px tall player, the width becomes 600 * 1.777… ≈
            // 1066 px.
            layoutParams.width = (this.height * aspectRatio.toFloat()).toInt()
        }
        // The params are assigned back so the changed size reaches the layout.
        this.layoutParams = layoutParams
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        cropPlayer?.pause()
        // Sets selected so the play button shows the paused state when the screen returns.
        cropViewModel.setSelected(true)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Playback is stopped before the base class tears down.
        cropPlayer?.stopPlayback()
        super.onDestroy(owner)
    }

    override val onBindAction: PreviewEditorActivity.() -> Unit get() {
        return previewSetup
    }

    /**
     * viewSetup runs on every resume, so crop data is reloaded and playback restarts at cutFrom
     * each time.
     */
    override val onResumeAction: PreviewEditorActivity.() -> Unit get() {
        return viewSetup
    }

    override val onHideAction: PreviewEditorActivity.() -> Unit get() {
        return hideBottomAction
    }
}
