/*
 * Drives the editor's expanded bottom panel for one selected scene of the movie plan. On resume,
 * editorLambda registers a track listener, restores the selected paragraph and scene, slides the
 * panel in and wires its clip, cut, back and replace buttons; unbinding removes that same
 * listener. Selection changes from the track update paragraphIndex and sceneIndex, which every
 * button reads. Replace stores pendingParams and opens a scene picker. Its result becomes a
 * ReplaceResult, any remote video is downloaded first, and proceedReplace then starts the crop
 * coroutine or runs the replace lambda.
 */
package com.dormelia.salad.editor.render.component

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.feature.FeatureRegistry
import app.download.DownloadListener
import app.download.UrlDownloader
import app.download.UrlItem
import e.a.a.a.log.AppLog
import advance.statistic.AdvanceStatistic
import app.editor.preview.isHorizontal
import app.editor.preview.isMP4
import app.salad.replace.ReplaceData
import app.salad.replace.ReplaceResult
import editor.render.state.ExpandReplaceLambda
import editor.render.state.switchToCropCoroutine
import app.editor.preview.CropMode
import app.editor.preview.SwapState
import app.editor.preview.VideoCropMode
import app.editor.view.VideoTrackAdapter
import support.ui.kit.ext.showLoading as showLoadingDialog
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.widget.VideoTrackView
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExpandStateComponent(registry: ActivityResultRegistry) : BaseStateComponent(registry) {

    /**
     * Selected paragraph and scene as reported by the track, with -1 meaning none. Every lookup
     * uses them minus one as list positions, so paragraphIndex 2 reads paragraphs[1].
     */
    var paragraphIndex = -1
    var sceneIndex = -1

    /**
     * Lazy so that the listener added in editorLambda and removed in removeTrackListenerAction is
     * one and the same object.
     */
    private val trackListenerLazy = lazy {
        object : VideoTrackAdapter() {
            override fun onSceneSelected(paragraphIndex: Int, sceneIndex: Int, selected: Boolean) {
                if (selected) {
                    this@ExpandStateComponent.paragraphIndex = paragraphIndex
                    this@ExpandStateComponent.sceneIndex = sceneIndex
                } else {
                    // Deselecting resets both indices to -1, so the next resume reloads them from
                    // stateArgs, then slides the panel out and pops this state.
                    this@ExpandStateComponent.paragraphIndex = -1
                    this@ExpandStateComponent.sceneIndex = -1
                    bottomHideAction(activity)
                }
            }

            override fun onSceneLongClick(paragraph: Int, scene: Int) {
                // All three views slide out together; only the track's exit switches to swap mode
                bottomOut(activity.findViewById(R.id.bottomExpand)) {}
                bottomOut(activity.findViewById(R.id.trackCenterCursor)) {}
                bottomOut(activity.findViewById<VideoTrackView>(R.id.editorVideoTrack).trackScrollView) {
                    // Runs in the track's slide-out callback, so swap mode starts only once the
                    // track is hidden.
                    SwapStateComponent.switchToSwap(this@ExpandStateComponent, paragraph, scene, true)
                }
            }
        }
    }

    private val removeTrackListenerAction: (ComponentActivity) -> Unit = { activity: ComponentActivity ->
        val editorTrack = activity.findViewById<VideoTrackView>(R.id.editorVideoTrack)
        editorTrack.removeOnTrackChangeListener(trackListenerLazy.value)
    }

    /**
     * Hiding slides the panel out and pops, unbinding detaches the track listener, and resuming
     * rebuilds the panel.
     */
    override val onHideAction: PreviewEditorActivity.() -> Unit get() = bottomHideAction

    override val onUnbindAction: PreviewEditorActivity.() -> Unit get() = removeTrackListenerAction

    override val onResumeAction: PreviewEditorActivity.() -> Unit get() = editorLambda

    private lateinit var getSceneResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Set by the replace button before the picker is launched; proceedReplace does nothing while
     * it is null.
     */
    var pendingParams: ReplaceData? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registered in onCreate and unregistered in onDestroy. A null result Intent is ignored
        // and shows no dialog.
        getSceneResultLauncher = registerResultLauncher { result: Intent? ->
            result?.let { data ->
                val media = data.getParcelableExtra("extra_media") as MediaStoreMedia?
                val video = data.getSerializableExtra("extra_video") as? Resource
                val mediaGroupId = data.getStringExtra("extra_group_id")
                // Any of the three extras may be absent and so be null inside ReplaceResult.
                val replaceResult = ReplaceResult(media, video, mediaGroupId)
                // Shown before the IO work and handed on; it is dismissed here only on a download
                // error.
                val loadingDialog = activity.showLoadingDialog()
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // A remote video is downloaded by uri and etag before replacing; without one,
                    // the elvis branch replaces right away inside the IO coroutine.
                    replaceResult.video?.let {
                        val urlItem = UrlItem(it.uri, it.etag)
                        UrlDownloader().download(listOf(urlItem), object : DownloadListener {
                            override fun onProgress(progress: Int) {
                                // Only a report of 100 triggers the replace; intermediate progress
                                // values are ignored.
                                if (progress == 100) {
                                    proceedReplace(this@ExpandStateComponent, replaceResult, loadingDialog)
                                }
                            }

                            override fun onError(e: Exception) {
                                AppLog.error("ExpandComponent", "download", e)
                                // Dismissal is posted to the main dispatcher; after an error no
                                // replace is attempted and pendingParams stays set.
                                activity.lifecycleScope.launch(Dispatchers.Main) {
                                    loadingDialog.dismiss()
                                }
                            }
                        })
                    } ?: proceedReplace(this@ExpandStateComponent, replaceResult, loadingDialog)
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        getSceneResultLauncher.unregister()
    }

    companion object {

        /**
         * Needs pendingParams from the replace button, or nothing runs. A picked video or a
         * downloaded video goes to switchToCropCoroutine; any other result runs
         * ExpandReplaceLambda directly.
         */
        fun proceedReplace(expand: ExpandStateComponent, replaceResult: ReplaceResult, loadingDialog: SaladLoadingDialog) {
            expand.pendingParams?.let { params ->
                val finalAction = ExpandReplaceLambda(expand, params, replaceResult, loadingDialog)
                // Video sources are handled in a coroutine on the main dispatcher
                if (replaceResult.media?.isVideo == true || replaceResult.video != null) {
                    expand.activity.lifecycleScope.launch(Dispatchers.Main) {
                        switchToCropCoroutine(expand, loadingDialog, params, replaceResult)
                    }
                } else {
                    finalAction()
                }
            }
        }
    }

    private val editorLambda: (PreviewEditorActivity) -> Unit = { activity ->
        val editorTrack = activity.findViewById<VideoTrackView>(R.id.editorVideoTrack)
        editorTrack.addOnTrackChangeListener(trackListenerLazy.value)
        previewViewModel.prepare()
        if (paragraphIndex == -1) {
            // Indices still at -1, on first resume or after a deselect, are filled from the
            // state's arguments, which also default to -1.
            paragraphIndex = stateArgs.getInt("paragraph", -1)
        }
        if (sceneIndex == -1) {
            sceneIndex = stateArgs.getInt("scene", -1)
        }
        if (currentState == SwapState) {
            // Coming back from swap mode, the long click had slid all three views out, so all
            // three slide back in; otherwise only the panel does.
            bottomIn(activity.findViewById(R.id.bottomExpand))
            bottomIn(activity.findViewById(R.id.trackCenterCursor))
            bottomIn(activity.findViewById<VideoTrackView>(R.id.editorVideoTrack).trackScrollView)
        } else {
            bottomIn(activity.findViewById(R.id.bottomExpand))
        }
        activity.findViewById<TextView>(R.id.tvEditBottomClip).click {
            bottomOut(activity.findViewById(R.id.bottomExpand)) {
                // CropMode receives list positions: paragraphIndex 2 and sceneIndex 3 become
                // paragraph 1 and scene 2.
                pushState(CropMode, bundleOf("paragraph" to paragraphIndex - 1, "scene" to sceneIndex - 1))
            }
        }
        activity.findViewById<TextView>(R.id.tvEditBottomCut).click {
            // With no selection the positions are -2, getOrNull returns null and the button does
            // nothing.
            val paragraph = getConfig().moviePlan.moviePlan.paragraphs.getOrNull(paragraphIndex - 1)
            val scene = paragraph?.resources?.getOrNull(sceneIndex - 1)
            if (scene != null) {
                // Only scenes whose jsonClass is VideoResource or UserVideoResource can enter
                // video crop; others show a toast.
                if (scene.jsonClass.let { it == "VideoResource" || it == "UserVideoResource" }) {
                    bottomOut(activity.findViewById(R.id.bottomExpand)) {
                        // The crop view model is updated inside the slide-out callback, before
                        // VideoCropMode is pushed without arguments.
                        cropViewModel.updateParams(paragraphIndex - 1, sceneIndex - 1)
                        pushState(VideoCropMode, null)
                    }
                } else {
                    ToastUtils.show(R.string.disable_video_crop)
                }
            }
        }
        activity.findViewById<ImageView>(R.id.ivEditBottomBack).click {
            bottomHideAction(activity)
        }
        activity.findViewById<TextView>(R.id.tvEditBottomReplace).click {
            val projectId = previewViewModel.projectId
            val sceneGroupId = previewViewModel.sceneGroup.id
            val isHorizontal = previewViewModel.getOrientation().isHorizontal()
            // ReplaceData is built only if both positions exist. The scene's uri is kept as
            // content uri only when isMP4 reports true, and is null otherwise.
            val params = getConfig().moviePlan.moviePlan.paragraphs.getOrNull(paragraphIndex - 1)
                    ?.let { paragraph -> paragraph.resources.getOrNull(sceneIndex - 1)
                            ?.let { scene -> ReplaceData(scene.uri.takeIf { scene.uri.isMP4() },
                                    projectId = projectId, paragraphIndex = paragraphIndex - 1,
                                    sceneGroupId = sceneGroupId,
                                    cureSceneGroupId = scene.sceneGroupId,
                                    isHorizontal = isHorizontal,
                                    resourceIndex = sceneIndex - 1) } }
            // Overwritten on every tap, so a missing scene clears earlier params and no picker is
            // launched.
            pendingParams = params
            pendingParams?.let { getSceneResultLauncher.launch(FeatureRegistry.sceneryShotFeature.value.getLaunchIntent(this@ExpandStateComponent.activity, it.contentUri, it.projectId, previewViewModel.template.id, it.paragraphIndex, it.sceneGroupId, it.cureSceneGroupId, it.isHorizontal),
                    ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in, R.anim.slide_out)) }

            // Reported on every tap, even when no picker opened; content_id is the paragraph list
            // position.
            AdvanceStatistic.reportElementAction("edit_page_replace_material", mapOf(
                    "sub_element_id" to projectId, "page" to "template_edit_page",
                    "content_id" to "${(paragraphIndex - 1)}"))
        }
    }

    /**
     * The panel slides out first, and the state is popped only when that animation's callback
     * runs.
     */
    private val bottomHideAction: (ComponentActivity) -> Unit = { act ->
        bottomOut(act.findViewById(R.id.bottomExpand)) {
            popState()
        }
    }

}
