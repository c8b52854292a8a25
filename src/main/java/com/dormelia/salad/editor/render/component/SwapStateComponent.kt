/*
 * Runs the preview editor's swap state. On resume it flattens every resource of every paragraph
 * into one numbered list of swap items. Each item shows its cached thumbnail path if there is one,
 * or else the resource's uri. It also picks the item that matches the paragraph and scene in
 * stateArgs. When the swap view reports two indices, swapResources exchanges their media in the
 * plan, the thumbnail cache is cleared and the preview is rebuilt. Unbinding detaches the listener
 * and hides the panel.
 */
package com.dormelia.salad.editor.render.component

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultRegistry
import app.codec.MoviePlanManager
import app.editor.preview.SwapState
import app.salad.swap.SaladSwapData
import app.salad.swap.SaladSwapResult
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.dormelia.salad.editor.swap.ImageSwapView
import e.a.a.a.log.AppLog

/**
 * Swap state: every clip of the plan in a row; picking one and then another exchanges their
 * media in the plan, and the preview is rebuilt. Done returns to the state before.
 */
class SwapStateComponent(activityResultRegistry: ActivityResultRegistry) :
    BaseStateComponent(activityResultRegistry) {

    /**
     * Paragraph 2 with scene 3 selects the item for pi 1 and ri 2. With scene -1 it selects the
     * first resource of paragraph 2. A paragraph that matches nothing leaves selected at -1.
     */
    override val onResumeAction: PreviewEditorActivity.() -> Unit = {
        val paragraph = stateArgs.getInt("paragraph", -1)
        val scene = stateArgs.getInt("scene", -1)
        val items = ArrayList<SaladSwapData.SaladSwapItem>()
        var selected = -1
        getConfig().moviePlan.moviePlan.paragraphs.forEachIndexed { pi, p ->
            p.resources.forEachIndexed { ri, resource ->
                // the track's ids count from 1; a long press on a closed paragraph names no scene (-1)
                if (pi + 1 == paragraph && (ri + 1 == scene || scene == -1 && selected == -1)) selected = items.size
                // Searches all thumbnail entries for each resource, keyed by paragraph and
                // resource index.
                val thumb = previewViewModel.thumbnailGenerator.thumbPaths.entries
                    .firstOrNull { it.key.paragraphIndex == pi && it.key.resourceIndex == ri }?.value
                // The label counts across all paragraphs from 1, so after a first paragraph of 3
                // resources the next one starts at "4".
                items += SaladSwapData.SaladSwapItem(thumb ?: resource.uri, pi, ri, "${items.size + 1}")
            }
        }
        val swapView = findViewById<ImageSwapView>(R.id.imageSwapView)!!
        swapView.setData(SaladSwapData(selected, items, stateArgs.getBoolean("tailSlide")))
        swapView.onItemSwappedListener = { swapped(items, it) }
        animateIn(findViewById(R.id.bottomSwap))
        findViewById<View>(R.id.btnSwapDone)!!.setOnClickListener {
            // The panel animates out first, and the state is popped after that.
            bottomOut(findViewById(R.id.bottomSwap)) { popState() }
        }
    }

    override val onUnbindAction: PreviewEditorActivity.() -> Unit = {
        findViewById<ImageSwapView>(R.id.imageSwapView)!!.onItemSwappedListener = null
        findViewById<View>(R.id.bottomSwap)!!.hide()
    }

    private fun swapped(items: List<SaladSwapData.SaladSwapItem>, result: SaladSwapResult.SaladSwapResultItem) {
        // Items are built once at resume, and a swap exchanges media, not slots. The indices
        // therefore keep pointing at the same plan slots after earlier swaps.
        val first = items[result.firstIndex]
        val second = items[result.secondIndex]
        swapResources(getConfig(), first.paragraphId, first.resourceId, second.paragraphId, second.resourceId)
        // Cached thumbnails belong to the slots' old media, so they are cleared before the
        // rebuild.
        previewViewModel.thumbnailGenerator.clearCache()
        // Success refreshes the preview; failure is only logged.
        previewViewModel.updatePreview("", { previewViewModel.refresh() }) {
            AppLog.error("SwapComponent", "update when swap", it)
        }
    }

    companion object {
        /** Enters the swap state from [component]'s state with the clip it points at. */
        fun switchToSwap(component: BaseStateComponent, paragraph: Int, scene: Int, tailSlide: Boolean) {
            // These arguments become the stateArgs that onResumeAction reads.
            component.pushState(SwapState, Bundle().apply {
                putInt("paragraph", paragraph)
                putInt("scene", scene)
                putBoolean("tailSlide", tailSlide)
            })
        }

        /** Exchanges the media of two slots; each slot keeps its place, length and mask. */
        fun swapResources(config: MoviePlanManager, p1: Int, r1: Int, p2: Int, r2: Int) {
            // Only the media fields move; every other field of each resource stays with its slot.
            // Passing the same slot twice leaves it unchanged, and an index out of range throws.
            val paragraphs = config.moviePlan.moviePlan.paragraphs
            val a = paragraphs[p1].resources[r1]
            val b = paragraphs[p2].resources[r2]
            val uri = a.uri
            val cut = a.cutPolicy
            val resolutions = a.resolutionUris
            val group = a.sceneGroupId
            a.uri = b.uri
            a.cutPolicy = b.cutPolicy
            a.resolutionUris = b.resolutionUris
            a.sceneGroupId = b.sceneGroupId
            b.uri = uri
            b.cutPolicy = cut
            b.resolutionUris = resolutions
            b.sceneGroupId = group
        }
    }
}
