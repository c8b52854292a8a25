/*
 * Builds the preview editing screen from the intent extras and moves the one shared Unity player
 * into this screen's container. The preview view model receives the extras and makes the plan.
 * When the plan is ready, its delayedUpdate callback binds every registered component, starts
 * observing state changes and switches to DefaultMode. Its updateCallback hides the render
 * progress and loads the plan's music into the music view model. Back presses go first to the
 * component of the current edit state, and lifecycle, focus and configuration events are passed on
 * to the Unity player.
 */
package com.dormelia.salad.editor.render.preview

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.codec.MoviePlanManager
import app.editor.preview.DefaultMode
import app.editor.preview.DelayedHideCoroutine
import app.editor.preview.ExportFlowAction
import app.editor.preview.PreviewSizeUpdater
import app.editor.preview.ProgressRangeMapper
import app.editor.preview.WatermarkController
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.SceneGroup
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.editor.BaseRenderActivity
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.crop.CropViewModel
import com.dormelia.salad.editor.music.MusicViewModel
import com.dormelia.salad.editor.render.RenderProgress
import com.dormelia.salad.editor.render.SaladUnityPlayer
import editor.render.state.ComponentRegistry
import editor.render.state.StateChangeHandler
import kotlinx.coroutines.launch

/**
 * The preview editor, opened by the album's Start with the project, template, scene group, the
 * chosen media and the frame type. It makes the movie plan (PreviewViewModel), shows the Unity
 * preview, and hosts the edit states, one component each, switched by StateViewModel.
 */
class PreviewEditorActivity : BaseRenderActivity(R.layout.editor_activity_preview) {

    /**
     * All four view models are activity scoped, and the registry's components receive these same
     * instances below, so every edit state works on one plan, one music state and one crop state.
     */
    val previewViewModel by viewModels<PreviewViewModel>()
    val stateViewModel by viewModels<StateViewModel>()
    val musicViewModel by viewModels<MusicViewModel>()
    val cropViewModel by viewModels<CropViewModel>()

    /** The editor's view model under the name the export step uses. */
    val viewModel: PreviewViewModel
        get() = previewViewModel

    /**
     * Each of these is set in onCreate before any other use; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var projectId: String
    lateinit var template: Template
    lateinit var sceneGroup: SceneGroup
    lateinit var frameType: String
    lateinit var watermarkComponent: WatermarkController
    lateinit var registry: ComponentRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras at all the screen closes at once and the rest of onCreate is skipped.
        val args = intent.extras ?: let { finish(); return }
        // A missing project id, template, scene group or frame type throws IllegalStateException
        // through error(). Because of the as? casts, a template or scene of the wrong type counts
        // as missing too.
        projectId = args.getString("projectId") ?: error("Not project id")
        template = args.getSerializable("template") as? Template ?: error("Not template")
        sceneGroup = args.getSerializable("scene") as? SceneGroup ?: error("Not scene")
        frameType = args.getString("frame_type") ?: error("Not frame type")
        // Only the media list is optional; without it the view model gets an empty list.
        val medias = args.getParcelableArrayList<MediaStoreMedia>("images") ?: arrayListOf()

        // the one Unity view moves into this screen
        val unityPlayer = SaladUnityPlayer.getInstance()
        (unityPlayer.parent as? ViewGroup)?.removeView(unityPlayer)
        val container = findViewById<FrameLayout>(R.id.editorContainerPreviewUnity)!!
        // A view can have only one parent, so the shared player is first removed from its old
        // parent; adding it while it is still attached elsewhere would throw. The layout listener
        // then posts a PreviewSizeUpdater with the container's width and height on every layout
        // pass. For example, left 0 and right 1080 give a width of 1080.
        container.addView(unityPlayer)
        // the preview's size once the container is laid out (and again when it changes)
        container.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            container.post(PreviewSizeUpdater(this, right - left, bottom - top, container))
        }

        // Context and medias are placed on the view model before initialize, so both are already
        // set when it runs with the remaining extras.
        previewViewModel.previewPlayerMgr.context = this
        previewViewModel.medias = medias
        previewViewModel.initialize(this, projectId, template, frameType, sceneGroup)

        // The watermark control works on the same view model and is keyed by the template id.
        watermarkComponent = WatermarkController(
            this, findViewById<ImageView>(R.id.ivWatermarkControl)!!, findViewById<TextView>(R.id.tvWatermark)!!,
            previewViewModel, template.id
        )

        // Every component gets the activity and the four view models here, before any of them is
        // bound in delayedUpdate.
        registry = ComponentRegistry(this)
        registry.stateViewModel = stateViewModel
        registry.components.values.forEach {
            it.activity = this
            it.previewViewModel = previewViewModel
            it.stateViewModel = stateViewModel
            it.musicViewModel = musicViewModel
            it.cropViewModel = cropViewModel
        }
        // the states work on the plan: they start once it is made
        previewViewModel.delayedUpdate = {
            if (stateViewModel.currentState == null) {
                // The null check limits binding, observing and the switch to DefaultMode to a time
                // when no state is current. refresh, by contrast, runs on every call.
                registry.components.values.forEach { it.onBindAction(this) }
                // The handler is attached after every component is bound and before the first
                // switch.
                stateViewModel.observeState(this, StateChangeHandler(registry))
                stateViewModel.switchState(DefaultMode, null)
            }
            previewViewModel.refresh()
        }

        // The render progress view runs on the same view model; its trailing lambda finishes the
        // activity.
        findViewById<RenderProgress>(R.id.editorRenderProgress)!!.setup(this, previewViewModel, ProgressRangeMapper(), true) {
            finish()
        }
        // The progress view is hidden on each callback. Music is loaded only while none is
        // applied, so music the user has already applied is not replaced.
        previewViewModel.updateCallback = {
            findViewById<View>(R.id.editorRenderProgress)!!.visibility = View.GONE
            // once the preview runs (startRender has set the plan's music manager), the music state starts from its music
            if (musicViewModel.appliedMusic.isEmpty()) {
                val music = MoviePlanManager.instance.moviePlan.moviePlan.music
                musicViewModel.videoDuration = MoviePlanManager.instance.duration
                // Runs in lifecycleScope, so the lookup is cancelled if the activity is destroyed
                // first.
                lifecycleScope.launch {
                    // A music uri with no local path leaves the music view model unchanged.
                    val path = MoviePlanManager.instance.findLocalPath(music.uri) ?: return@launch
                    musicViewModel.changeMusic(path, music.period, music.id)
                }
            }
        }
        // The back button goes through onBackPressed, so it closes an edit state the same way the
        // system back does.
        findViewById<View>(R.id.ibEditorBack)!!.setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.ibEditorExport)!!.setOnClickListener {
            // The preview is paused before the export flow starts with its loading dialog.
            previewViewModel.previewPlayerMgr.pause()
            ExportFlowAction(this, DensityUtils.showLoadingDialog(this)).invoke()
        }
        // Runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { DelayedHideCoroutine(this@PreviewEditorActivity).invoke() }

        // The view model is reset on a fresh start. It is also reset after a recreation when no
        // movie plan is held any more; only a recreation with a plan still in memory skips the
        // reset.
        if (!MoviePlanManager.instance.hasMoviePlan || savedInstanceState == null) {
            previewViewModel.reset()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes that reach this activity are passed on to the Unity player.
        SaladUnityPlayer.getInstance().configurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // an edit state goes back to the state before; the main state asks before leaving
        val current = stateViewModel.currentState
        // A state counts as an edit state only when it is set, is not DefaultMode and has a
        // component in the registry. In that case that component's onHideAction handles the press.
        // In every other case, including before the plan is ready, the exit dialog asks first, and
        // only its confirm finishes the activity.
        val component = registry.components[current]
        if (current != null && current != DefaultMode && component != null) {
            component.onHideAction(this)
            return
        }
        ExitDialog().apply { onSureClick = { finish() } }.show(supportFragmentManager, "ExitDialog")
    }

    override fun onResume() {
        super.onResume()
        // The Unity player resumes and pauses with the activity; on pause, preview playback is
        // paused before Unity.
        SaladUnityPlayer.getInstance().resume()
    }

    override fun onPause() {
        super.onPause()
        previewViewModel.previewPlayerMgr.pause()
        SaladUnityPlayer.getInstance().pause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Window focus changes are passed on to the Unity player as well.
        SaladUnityPlayer.getInstance().windowFocusChanged(hasFocus)
    }
}
