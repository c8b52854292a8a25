/*
 * Runs the crop step of the preview editor as a state component. Entering pauses playback, reports
 * a click and asks the config for crop data for the paragraph and scene in the state arguments. If
 * data comes back, it shows the masks, slides in the bottom bar and loads the crop view. Cancel
 * and confirm both end in the slide-out action, which pops the state 300 ms later. Confirm first
 * saves the crop on an IO coroutine, clears the thumbnail caches and waits for the preview to
 * restart.
 */
package com.dormelia.salad.editor.render.component

import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.lifecycleScope
import support.ui.kit.ext.showLoading
import e.a.a.a.log.AppLog
import advance.statistic.AdvanceStatistic
import editor.render.state.StateViewRunnable
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.clip.ucrop.view.UCropView
import com.dormelia.salad.editor.render.preview.PreviewPlayerMgr
import com.dormelia.salad.editor.widget.BottomAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClipStateComponent(activityResultRegistry: ActivityResultRegistry) :
    BaseStateComponent(activityResultRegistry) {
    /**
     * Used on unbind: hides both masks and the crop view, then resets the crop view so no old
     * selection carries into the next entry.
     */
    val clipMaskAction: ComponentActivity.() -> Unit = {
        findViewById<View>(R.id.trackMask).hide()
        findViewById<View>(R.id.monitorMask).hide()
        findViewById<UCropView>(R.id.editorClipWidget).hide()

        findViewById<UCropView>(R.id.editorClipWidget).reset()
    }

    /**
     * Missing state keys give -1 for either index, which is passed on unchanged. When getClipMask
     * returns null nothing is shown and no button handlers are set, but playback stays paused.
     */
    val clipEnterAction: ComponentActivity.() -> Unit = {
        previewViewModel.previewPlayerMgr.pause()

        val paragraphIdx = stateArgs.getInt("paragraph", -1)
        val resourceIdx = stateArgs.getInt("scene", -1)

        AdvanceStatistic.instance.reportElementAction(
            "edit_page_crop", mapOf(
                "sub_element_id" to previewViewModel.subElementId,
                "page" to "template_edit_page",
                "action" to "click",
            )
        )

        val clipData = getConfig().getClipMask(
            previewViewModel.clipThumbnailCache,
            paragraphIdx,
            resourceIdx
        )

        if (null != clipData) {
            findViewById<View>(R.id.monitorMask).show()
            findViewById<View>(R.id.trackMask).show()
            animateIn(findViewById<BottomAction>(R.id.bottomClip)!!)
            findViewById<UCropView>(R.id.editorClipWidget).setData(clipData)
            findViewById<UCropView>(R.id.editorClipWidget).show()
            // Cancel only reports and slides out, so the config is left unchanged.
            findViewById<BottomAction>(R.id.bottomClip).onClickCancel {
                AdvanceStatistic.instance.reportElementAction(
                    "edit_page_crop_cancel", mapOf(
                        "sub_element_id" to previewViewModel.subElementId,
                        "page" to "template_edit_page",
                    )
                )

                bottomOutAction()
            }

            findViewById<BottomAction>(R.id.bottomClip).onClickSure {
                AdvanceStatistic.instance.reportElementAction(
                    "edit_page_crop_save", mapOf(
                        "sub_element_id" to previewViewModel.subElementId,
                        "page" to "template_edit_page",
                    )
                )

                // The crop result is read here, before the IO coroutine starts.
                val clipResult = findViewById<UCropView>(R.id.editorClipWidget)!!.clipResult
                val loading = showLoading()
                lifecycleScope.launch(Dispatchers.IO) {
                    // Writes the crop into the resource's frames and the clip cache
                    getConfig().updateClip(
                        paragraphIdx,
                        resourceIdx,
                        clipData,
                        clipResult,
                        previewViewModel.clipThumbnailCache
                    )

                    // Both caches are cleared only after updateClip has used the thumbnail cache.
                    previewViewModel.clipThumbnailCache.clear()
                    previewViewModel.thumbnailGenerator.clearCache()

                    // The edited resource is observed again. Its onStart registers a blit handler
                    // that ends the loading state once the preview restarts.
                    previewViewModel.observeResource(
                        clipData.originResourceUri,
                        onStart = {
                            previewViewModel.previewPlayerMgr.addBlitHandler(object : PreviewPlayerMgr.BlitHandler {
                                // Each call posts the dismiss and slide-out to the main thread,
                                // because this may run off it. Returning false reports that no
                                // blit is wanted.
                                override fun shouldBlit(): Boolean {
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        loading?.dismiss()
                                        bottomOutAction()
                                    }

                                    return false
                                }
                            })
                        },
                        onError = {
                            AppLog.error("Clip", "restart preview:", it)
                        }
                    )
                }
            }
        }
    }

    /**
     * Starts from fully visible at rest, then fades out and drops by translationOffset over 300
     * ms. StateViewRunnable runs when the animation ends.
     */
    val bottomOutAction: ComponentActivity.() -> Unit = {
        findViewById<BottomAction>(R.id.bottomClip)?.run {
            translationY = 0F
            alpha = 1F

            this.animate()
                .setDuration(300L)
                .alpha(0F)
                .translationY(BaseStateComponent.translationOffset)
                .withEndAction(StateViewRunnable(this@ClipStateComponent, this))
                .start()

            // The 300 ms delay matches the animation length. Any exception from popState is logged
            // rather than thrown.
            postDelayed({
                try {
                    popState()
                } catch (e: Exception) {
                    AppLog.error("BaseStateComponent", "bottomOut onEnd:", e)
                }
            }, 300L)
        }

        Unit
    }

    /**
     * Resume enters the crop step, hide slides the bar out and unbind clears the masks.
     */
    override val onResumeAction: PreviewEditorActivity.() -> Unit get() = clipEnterAction
    override val onHideAction: PreviewEditorActivity.() -> Unit get() = bottomOutAction
    override val onUnbindAction: PreviewEditorActivity.() -> Unit get() = clipMaskAction
}
