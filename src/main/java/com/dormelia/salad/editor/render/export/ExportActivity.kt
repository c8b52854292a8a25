/*
 * Runs a video export inside the shared SaladUnityPlayer, which is moved into this screen's
 * container. It reads project, template, frame type, scene and music settings from the intent
 * extras and passes them to ExportViewModel. The view model's callbacks report analytics when the
 * export succeeds and may offer a lower resolution once it completes. Lifecycle and memory events
 * are forwarded to the player and to the export controller. finish() closes the screen only after
 * cleanupExport has run.
 */
package com.dormelia.salad.editor.render.export

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.widget.FrameLayout
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.editor.R
import com.dormelia.salad.core.R as CoreR
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.dialog.FeedbackDialog
import com.dormelia.salad.core.modle.SceneGroup
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.modle.UploadStatus
import com.dormelia.salad.editor.BaseRenderActivity
import com.dormelia.salad.editor.render.RenderProgress
import com.dormelia.salad.editor.render.SaladUnityPlayer
import com.renbenix.bestel.bridge.BestelUnityBridge
import com.dormelia.salad.core.utils.DensityUtils
import app.feature.FeatureRegistry
import app.codec.MoviePlanManager
import app.crash.CrashReporter
import app.ui.dialog.FeedbackItem
import advance.statistic.AdvanceStatistic
import app.editor.export.DelayedActionRunner
import app.editor.export.ResolutionScaler
import app.editor.export.RestartRender
import android.os.Parcel
import kotlinx.coroutines.launch

class ExportActivity : BaseRenderActivity(R.layout.editor_activity_export) {

    /**
     * Parcelable music settings handed in through the "music_config" extra. The no-argument
     * constructor sets every field to zero.
     */
    data class ExportMusicConfig(val startTime: Double, val endTime: Double, val fadeIn: Float, val fadeOut: Float) : Parcelable {
        constructor(): this(0.0, 0.0, 0f, 0f)

        // what @Parcelize generates (its compiler plugin is not there for this build)
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The write order is two doubles, then two floats. createFromParcel reads in this same
            // order, so the two must change together.
            dest.writeDouble(startTime)
            dest.writeDouble(endTime)
            dest.writeFloat(fadeIn)
            dest.writeFloat(fadeOut)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<ExportMusicConfig> {
            /**
             * Kotlin evaluates arguments left to right, so the reads follow the order
             * writeToParcel used.
             */
            override fun createFromParcel(source: Parcel) =
                ExportMusicConfig(source.readDouble(), source.readDouble(), source.readFloat(), source.readFloat())

            override fun newArray(size: Int) = arrayOfNulls<ExportMusicConfig>(size)
        }
    }

    val viewModel by viewModels<ExportViewModel>()

    /**
     * These are assigned in onCreate. Reading them before that, or after onCreate has returned
     * early on missing extras, throws UninitializedPropertyAccessException.
     */
    lateinit var projectId: String
    lateinit var template: Template
    lateinit var frameType: String
    lateinit var sceneGroup: SceneGroup

    /**
     * super.finish() runs inside the coroutine after cleanupExport returns, so the screen stays
     * open behind the loading dialog until cleanup is done. The safe call allows showLoadingDialog
     * to return null.
     */
    override fun finish() {
        val dialog = DensityUtils.showLoadingDialog(this)
        lifecycleScope.launch {
            viewModel.cleanupExport()
            dialog?.dismiss()
            super.finish()
        }
    }
    /**
     * Shared by completionCallback, which schedules the resolution dialog, and startExport, which
     * sets its cancelled flag.
     */
    private var delayedRunner: DelayedActionRunner? = DelayedActionRunner()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SaladUnityPlayer.getInstance().configurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val unityPlayer = SaladUnityPlayer.getInstance()
        (unityPlayer.parent as? ViewGroup)?.removeView(unityPlayer)
        val unityContainer = findViewById<FrameLayout>(R.id.editorUnityContainer)
        unityContainer.addView(unityPlayer)
        unityPlayer.requestFocus()
        unityPlayer.windowFocusChanged(true)

        // If there are no extras at all, the screen finishes quietly. If any single required extra
        // is missing, error() throws IllegalStateException instead.
        val args = intent.extras ?: let { finish(); return }
        val projectId = args.getString("projectId") ?: error("Not project id")
        this.projectId = projectId
        val template = args.getSerializable("template") as? Template ?: error("Not template")
        this.template = template
        val frameType = args.getString("frame_type") ?: error("Not frame type")
        this.frameType = frameType
        val sceneGroup = args.getSerializable("scene") as? SceneGroup ?: error("Not scene")
        this.sceneGroup = sceneGroup
        val musicConfig = args.getParcelable<ExportMusicConfig>("music_config") ?: error("Not ExportMusicConfig")

        CrashReporter.crashInfo["当前模版"] = template.title

        findViewById<RenderProgress>(R.id.editorExportRenderProgress).setup(this, viewModel, ResolutionScaler(), false) { finish() }
        // duration is lastProgressTime minus startTime. A frame type of "vertical" is reported as
        // 1, and any other value as 2.
        viewModel.exportResultCallback = { path, uri ->
            val duration = viewModel.lastProgressTime - viewModel.startTime
            val resolution = MoviePlanManager.instance.resolution
            FeatureRegistry.outputFeature.value.onVideoExported(this, path, uri, if (frameType == "vertical") 1 else 2,
                template.id, this.projectId, UploadStatus("saved", resolution.width, resolution.height), duration)
            val preMusic = SaladSpCache.preMusic
            val currentMusic = SaladSpCache.currentMusic
            if(preMusic != currentMusic){
                // The music changed during this session, so both the earlier and the current value
                // are sent.
                AdvanceStatistic.reportElementAction(
                    "output_page_success_music",
                    mapOf(
                        "sub_element_id" to this.projectId,
                        "page" to "Update",
                        "content_id" to preMusic,
                        "action" to currentMusic
                    )
                )
            }else{
                AdvanceStatistic.reportElementAction(
                    "output_page_success_music",
                    mapOf(
                        "sub_element_id" to this.projectId,
                        "page" to "Notupdate"
                    )
                )
            }
            SaladSpCache.preMusic = ""
            SaladSpCache.currentMusic = ""
        }
        viewModel.initialize(this, projectId, template, frameType, sceneGroup)

        viewModel.musicConfig = musicConfig
        viewModel.reset()

        // The dialog is not shown at once. It goes through delayedRunner, so startExport(true) can
        // cancel it by setting cancelled.
        viewModel.completionCallback = {
            lifecycleScope.launch {
                delayedRunner?.runAfterDelay { showResolutionDialog() }
            }
        }

        findViewById<ConstraintLayout>(R.id.exportFeedback).setOnClickListener {
            // ignore repeated taps within 500 ms
            val last = it.getTag(CoreR.id.last_click_time) as? Long
            val current = System.currentTimeMillis()
            // The time is stored only when a tap is accepted. For example, taps at 1000, 1400 and
            // 1600 ms: the tap at 1400 is ignored (400 ≤ 500), and the tap at 1600 opens the
            // dialog (600 > 500).
            if(last == null || current - last > 500L){
                it.setTag(CoreR.id.last_click_time, current)
                showFeedbackDialog()
            }
        }
    }

    private fun showResolutionDialog() {
        // Acts only when a resolution has been selected and the switch prompt has never been
        // shown. Cancelling either dialog starts nothing.
        if (SaladSpCache.selectResolution != 0) {
            if (!SaladSpCache.shownSwitchResolution) {
                val dialog = MaterialAlertDialog()
                dialog.show(supportFragmentManager, "SwitchResolution") {
                    setTitle(R.string.export_switch_resolution_title)
                    setMessage(R.string.export_switch_resolution_message)
                    setNegativeButton(R.string.cancel)
                    setPositiveButton(R.string.confirm) { _, it ->
                        it.dismiss()
                            // The auto-resolution question is asked only once. After that,
                            // confirming the switch calls startExport(false), which only reports
                            // analytics.
                            if(!SaladSpCache.shownAutoResolution){
                                val alertDialog = MaterialAlertDialog()
                                alertDialog.show(supportFragmentManager, "AutoResolution") {
                                    setTitle(R.string.export_auto_resolution_title)
                                    setMessage(R.string.export_auto_resolution_message)
                                    setNegativeButton(R.string.cancel) { _, it ->
                                        it.dismiss()
                                        SaladSpCache.autoResolution = false
                                        startExport(false)
                                    }
                                    setPositiveButton(R.string.confirm) { _, it ->
                                        it.dismiss()
                                        SaladSpCache.autoResolution = true
                                        startExport(true)
                                    }
                                }
                                // Set right after show() and before the user answers, so
                                // dismissing the dialog still counts as shown.
                                SaladSpCache.shownAutoResolution = true
                            }else{
                                startExport(false)
                            }
                    }
                }
                // Also set right after show(), so the switch prompt appears at most once even if
                // it is cancelled.
                SaladSpCache.shownSwitchResolution = true
            }
        }
    }

    /**
     * Example: selectResolution 2 with auto true gives level 1, content "1080_720" and action
     * "1080_720_yes". Any value other than 2 gives level 0 and "720_480". Only auto true restarts
     * rendering.
     */
    private fun startExport(auto:Boolean) {
        // selected resolution 2 maps to the higher render level, anything else to the lower one
        val resolution = when (SaladSpCache.selectResolution) {
            1 -> 0
            2 -> 1
            else -> 0
        }
        val content = if(resolution == 1) "1080_720" else "720_480"
        val typeAuto = if (auto) "_yes" else "_no"
        AdvanceStatistic.reportElementAction("output_demotion",
            mapOf(
                "content_id" to "${content}_Show",
                "action"     to "${content}$typeAuto"
            )
        )
        if(auto){
            // Stops any delayed resolution dialog still pending, because rendering is about to
            // restart.
            delayedRunner?.cancelled = true
            // One coroutine, so restartRender begins only after cleanupExport completes.
            lifecycleScope.launch {
                viewModel.cleanupExport()
                RestartRender(this@ExportActivity, resolution)
            }
        }
    }

    /**
     * Detaches the shared player from this layout and stops the export before the base class is
     * destroyed.
     */
    override fun onDestroy() {
        findViewById<FrameLayout>(R.id.editorUnityContainer)?.removeView(SaladUnityPlayer.getInstance())
        BestelUnityBridge.mExportController.ExportStop()
        super.onDestroy()
    }

    /**
     * onTrimMemory does the same: it clears the export cache and tells the player that memory is
     * low.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        BestelUnityBridge.mExportController.ExportClearCache()
        SaladUnityPlayer.getInstance().lowMemory()
    }

    /**
     * onPause, onResume, onStop and onWindowFocusChanged each forward the matching event to the
     * shared player.
     */
    override fun onPause() {
        super.onPause()
        SaladUnityPlayer.getInstance().pause()
    }

    override fun onResume() {
        super.onResume()
        SaladUnityPlayer.getInstance().resume()
    }

    override fun onStop() {
        super.onStop()
        SaladUnityPlayer.getInstance().stop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        BestelUnityBridge.mExportController.ExportClearCache()
        SaladUnityPlayer.getInstance().lowMemory()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        SaladUnityPlayer.getInstance().windowFocusChanged(hasFocus)
    }
    /**
     * The cancel and selection callbacks each report their own analytics event.
     */
    private fun showFeedbackDialog() {
        val dialog = FeedbackDialog()
        dialog.onCancelCallback = {
            AdvanceStatistic.reportElementAction("send_problem_exit", null)
        }
        dialog.itemSelectListener = { _, item ->
            AdvanceStatistic.reportElementAction("send_problem_success", null)
            val label = (when(item.title){
                getString(R.string.export_feedback_1) -> "1"
                getString(R.string.export_feedback_2) -> "2"
                else -> "-100"
            })
            AdvanceStatistic.reportElementAction("send_problem_click",
                mapOf("content_id" to "${label}_Gold"))

        }
        dialog.feedbackItems = listOf(
            FeedbackItem(getString(R.string.export_feedback_1)),
            FeedbackItem(getString(R.string.export_feedback_2)),
        )
        dialog.title = getString(R.string.export_feedback)
        dialog.show(supportFragmentManager, "ExportFeedback")
    }

}
