/*
 * Shows a strip of scene categories above a ViewPager2 that holds one ScenePageFragment per scene,
 * and keeps the strip's selected item and the pager's current page in step. The scene list comes
 * from SceneMenuViewModel's result, taken either by the observer set up in onViewCreated or in
 * onResume, and applyCategoryInfo runs at most once per view, also restoring an earlier selection.
 * A category tap or page change goes through scrollToCategory to selectCategory, which collapses
 * any open sub-category panel before switching pages, picks a group and may expand the panel,
 * resizing blurOverlay as the animation runs. Chosen groups go into the activity-scoped
 * SelectManagerModel, and resources it reports back through selectedVideo are passed to
 * onResourceSelected. onDestroyView tears down the shared SceneryShotHost player.
 */
package com.dormelia.salad.sceneryShot

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.common.SceneryShotPrefs
import advance.statistic.AdvanceStatistic
import app.scenery.ui.BlurOverlayTouchListener
import app.scenery.ui.SceneLibraryItemClickListener
import app.scenery.data.ReplaceData
import app.scenery.player.SceneryShotHost
import com.dormelia.salad.core.utils.DensityUtils.dp
import com.dormelia.salad.core.utils.DensityUtils.dp2px as dpF
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.core.widgets.manager.ScrollCenterManager
import com.dormelia.salad.sceneryShot.adapter.CategoryAdapter
import com.dormelia.salad.sceneryShot.model.SceneMenuViewModel
import com.dormelia.salad.sceneryShot.model.SelectManagerModel
import kotlinx.android.synthetic.main.scenery_shot_fragment_scenery_library.*

class SceneLibraryFragment : CoreFragment() {

    override fun getLayoutId() = R.layout.scenery_shot_fragment_scenery_library

    // Both view models are scoped to the host activity, so the selection state and the menu result
    // are shared with other fragments of that activity.
    private val selectManagerViewModel by activityViewModels<SelectManagerModel>()
    private val sceneMenuViewModel by activityViewModels<SceneMenuViewModel>()
    // Its data list is the same scenes list the pager pages come from, so a category index and a
    // page position always name the same scene.
    val categoryAdapter = CategoryAdapter()
    // Built on first use in onViewCreated, after the fragment is attached, so requireContext does
    // not throw.
    private val scrollCenterManager by lazy(LazyThreadSafetyMode.NONE) {
        ScrollCenterManager(requireContext(), 0, false)
    }
    private var scenes = emptyList<SceneryShot.Scene>()
    private var sceneCount = 0
    // -1 means no category is selected yet, so the first selectCategory call always takes the
    // change branch.
    var selectedIndex = -1
    var selectedScene: SceneryShot.Scene? = null
    private lateinit var replaceData: ReplaceData
    private lateinit var scenesPageAdapter: ScenesPageAdapter
    // Keeps applyCategoryInfo from running twice for one view; onDestroyView resets it so a new
    // view applies the list again.
    private var categoriesApplied = false
    // Stays true until onDestroyView once a saved selection is restored; the page callback uses it
    // together with its own pendingSkip flag.
    private var restoringSelection = false
    // Kept copy of the applied result, because the shared result is cleared after use and a
    // recreated view must still find the scene list.
    private var appliedCategoryInfo: SceneMenuViewModel.CategoryInfo? = null

    // Returns without any change when result has no scenes. Otherwise it fills the strip and a new
    // pager adapter from the same list and wires page changes back to the strip; if result carries
    // a selected pair it scrolls to that scene without animation and then selects the group.
    private fun applyCategoryInfo(result: SceneMenuViewModel.CategoryInfo) {
        val scenes = result.scenes ?: return
        appliedCategoryInfo = result
        val recommended = result.recommended
        val selected = result.selected
        this.scenes = scenes
        categoryAdapter.setList(scenes)
        sceneCount = this.scenes.size
        scenesPageAdapter = ScenesPageAdapter()
        scenesViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Belongs to this one callback, so only the first page change after a restore is
            // skipped; every later one drives the strip.
            var pendingSkip = false
            override fun onPageSelected(position: Int) {
                // The first page change after restoring a selection comes from the restore itself
                if (restoringSelection && !pendingSkip) {
                    pendingSkip = true
                    return
                }
                // The page position is used directly as the category index, which holds because
                // strip and pager share one list.
                scrollToCategory(position, true)
            }
        })
        scenesViewPager.adapter = scenesPageAdapter
        scenesViewPager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        (scenesViewPager.getChildAt(0) as? RecyclerView)?.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            setItemViewCacheSize(sceneCount)
        }
        mask.setOnTouchListener(BlurOverlayTouchListener(this))
        // Only the first component of recommended is flagged; a null recommended leaves every
        // scene unflagged.
        recommended?.first?.isRecommended = true
        if (selected != null) {
            restoringSelection = true
            val (scene, group) = selected
            // If the saved scene is not in the list, indexOf gives -1, scrollToCategory ignores
            // it, and selectGroup still runs with whatever scene was selected before.
            val targetIndex = categoryAdapter.data.indexOf(scene)
            scrollToCategory(targetIndex, false)
            selectGroup(group)
        }
    }

    // Handles three cases: a new index switches pages, the current index with the panel closed
    // reopens it, and the current index with the panel open closes it. Callers must pass an index
    // inside categoryAdapter.data, which scrollToCategory checks before calling.
    fun selectCategory(targetIndex: Int, smooth: Boolean) {
        val item = categoryAdapter.data[targetIndex] as SceneryShot.Scene
        if (selectedIndex != targetIndex) {
            selectedScene?.selected = false
            selectedScene?.isExpanding = false
            categoryAdapter.notifyItemChanged(selectedIndex, "refreshState")
            item.selected = true
            item.isExpanding = false
            categoryAdapter.notifyItemChanged(targetIndex, "refreshState")
            selectedScene = item
            selectedIndex = targetIndex
            // Read once before any collapse starts, so exactly one of the two branches below runs
            // doScroll.
            val showing = subCategoryRecycler.isShowing
            // Deferred as a lambda so that, with the panel open, the page switch and group choice
            // run only when the collapse animation ends.
            val doScroll: () -> Unit = {
                scenesViewPager.setCurrentItem(targetIndex, smooth)
                var selectedGroup = selectManagerViewModel.groupByScene[item]
                if (selectedGroup == null) {
                    // Fallback order: the scene's own ssGroup, then the first default group across
                    // all subs, then the first group of the first sub. With subs A=[g1, g2
                    // default] and B=[g3] and no ssGroup, g2 is chosen; with no default, g1.
                    selectedGroup = item.ssGroup ?: item.subList.flatMap { it.ssGroups }.run {
                        firstOrNull { it.isDefault } ?: item.subList.getOrNull(0)?.ssGroups?.getOrNull(0)
                    }
                }
                selectedGroup?.let { selectGroup(it) }
                var shouldExpand = false
                if (item.subList.isNotEmpty()) {
                    // The key holds only project and paragraph, not the scene, so once any scene
                    // auto-expands, no other scene in that paragraph does.
                    val key = "${replaceData.projectId}_${replaceData.paragraphIndex}_subShown"
                    val shown = SceneryShotPrefs.getPrefs().getBoolean(key, false)
                    shouldExpand = !shown
                }
                // Sub categories are expanded automatically only the first time per paragraph
                if (shouldExpand) {
                    val key = "${replaceData.projectId}_${replaceData.paragraphIndex}_subShown"
                    SceneryShotPrefs.getPrefs().edit().putBoolean(key, true).apply()
                    selectedScene?.isExpanding = true
                    categoryAdapter.notifyItemChanged(selectedIndex, "refreshState")
                    subCategoryRecycler.setData(item.subList, selectedGroup)
                    subCategoryRecycler.expand({
                        // The overlay height follows the animation: the measured base height plus
                        // the value the expand callback reports.
                        blurOverlay.updateLayoutParams { height = blurOverlayHeight + it.toInt() }
                    })
                    // Bottom corners are rounded only while the panel is open; each collapse path
                    // sets them back to zero.
                    blurOverlay.setCornerRadius(
                        0f, 0f,
                        radius,
                        radius,
                    )
                }
            }
            if (showing) {
                subCategoryRecycler.collapse(
                     onUpdate = {blurOverlay.updateLayoutParams {
                        height = blurOverlayHeight + it.toInt()
                    }},
                   onEnd = {
                       blurOverlay.setCornerRadius(0f, 0f, 0f, 0f)
                        it.setData(emptyList())
                       doScroll()
                   }
                )
            }
            if (!showing) {
                subCategoryRecycler.setData(emptyList())
                doScroll()
            }
        } else {
            // Tapping the selected scene again with the panel closed reopens it, marking the
            // remembered group for that scene, which is null if none was chosen yet.
            if (item.selected && item.subList.isNotEmpty() && !subCategoryRecycler.isShowing) {
                selectedScene?.isExpanding = true
                categoryAdapter.notifyItemChanged(selectedIndex, "refreshState")
                val item0 = item.subList
                val selectedGroup0 = selectManagerViewModel.groupByScene[item]
                subCategoryRecycler.setData(item0, selectedGroup0)
                subCategoryRecycler.expand({
                    blurOverlay.updateLayoutParams { height = blurOverlayHeight + it.toInt() }
                })
                blurOverlay.setCornerRadius(0f, 0f, radius, radius)
                // Returning here keeps the collapse check below from running in the same tap.
                return
            }
            if (item.selected && item.subList.isNotEmpty() && subCategoryRecycler.isShowing) {
                selectedScene?.isExpanding = false
                categoryAdapter.notifyItemChanged(selectedIndex, "refreshState")
                subCategoryRecycler.collapse(
                    onUpdate = {
                        blurOverlay.updateLayoutParams { height = blurOverlayHeight + it.toInt() }
                    },
                    onEnd = {
                        blurOverlay.setCornerRadius(0f, 0f, 0f, 0f)
                        it.setData(emptyList())
                    }
                )
            }
        }
    }

    // Records the group as current and as the remembered choice for the selected scene; with no
    // selected scene only the statistic is reported.
    private fun selectGroup(group: SceneryShot.Scene.Sub.SsGroup) {
        selectedScene?.let { scene ->
            selectManagerViewModel.selectedGroupSource.value = scene to group
            selectManagerViewModel.groupByScene[scene] = group
        }
        AdvanceStatistic.instance.reportElementContents("edit_page_replace_click") {
            put("sub_element_id", replaceData.projectId)
            put("content_id", group.groupId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed argument ends with an IllegalStateException from error.
        replaceData = requireArguments().getSerializable("extra_replace_data") as? ReplaceData
            ?: error("need ReplaceData extra")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Double-checked creation makes sure an instance exists so the non-null access below
        // cannot throw.
        if (SceneryShotHost.instance == null) {
            synchronized(SceneryShotHost::class.java) {
                if (SceneryShotHost.instance == null) {
                    SceneryShotHost.instance = SceneryShotHost()
                }
            }
        }
        val hostView = SceneryShotHost.instance!!
        hostView.statusListeners.clear()
        hostView.eventListeners.clear()
        hostView.frameListeners.clear()
        // Listeners are cleared before the player is destroyed and its view detached, so no
        // callbacks reach a view that is gone.
        hostView.player.destroy()
        // Drop the shared player so the next screen creates a fresh one
        SceneryShotHost.instance = null
        // Reset so the next view applies the scene list again from appliedCategoryInfo.
        categoriesApplied = false
        restoringSelection = false
    }

    override fun onResume() {
        super.onResume()
        if (!categoriesApplied) {
            // Prefers the kept copy, since the shared result has been cleared after the first use;
            // this path also covers a result that arrived while the observer's isResumed check
            // failed.
            val result = appliedCategoryInfo ?: sceneMenuViewModel.result.value
            if (result?.scenes != null) {
                categoriesApplied = true
                applyCategoryInfo(result)
                // Clearing the shared result means a scene list is taken only once, whichever of
                // the two paths gets it first; a recreated view reuses the kept copy.
                sceneMenuViewModel.resultData.value = SceneMenuViewModel.CategoryInfo(null, null, null)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        categoryRecycler.adapter = categoryAdapter
        categoryRecycler.layoutManager = scrollCenterManager
        categoryAdapter.setOnItemClickListener(SceneLibraryItemClickListener(this))

        // With a cutout, the header is padded by its safe insets, and a zero top falls back to the
        // system status bar height; the header grows by that top inset.
        ViewCompat.setOnApplyWindowInsetsListener(header) { v, insets ->
            val displayCutout = insets.displayCutout
            if (displayCutout != null) {
                val safeInsetLeft = displayCutout.safeInsetLeft
                var safeInsetTop = displayCutout.safeInsetTop
                val safeInsetRight = displayCutout.safeInsetRight
                val safeInsetBottom = displayCutout.safeInsetBottom
                if (safeInsetTop == 0) {
                    safeInsetTop = requireContext().resources.getDimensionPixelSize(
                        Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                    )
                }
                v.setPadding(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom)
                v.updateLayoutParams { height = safeInsetTop + headerHeight }
            } else {
                val statusBarHeight = requireContext().resources.getDimensionPixelSize(
                    Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                )
                v.setPadding(0, statusBarHeight, 0, 0)
                v.updateLayoutParams { height = statusBarHeight + headerHeight }
            }
            insets.consumeSystemWindowInsets()
        }

        categoryRecycler.updateLayoutParams { height = categoryHeight }
        // The overlay covers status area, header and category strip; for example a top inset of 80
        // plus a header of 144 plus a strip of 334 gives a base height of 558.
        ViewCompat.setOnApplyWindowInsetsListener(blurOverlay) { v, insets ->
            val displayCutout = insets.displayCutout
            var topInset = 0
            if (displayCutout != null) {
                topInset = displayCutout.safeInsetTop
            }
            if (displayCutout == null || topInset == 0) {
                topInset = requireContext().resources.getDimensionPixelSize(
                    Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                )
            }
            val cutoutHeight = topInset + headerHeight + categoryHeight
            // The overlay height is measured once and reused as the base for the expand animation
            if (blurOverlayHeight == 0) {
                blurOverlayHeight = cutoutHeight
                v.updateLayoutParams { height = cutoutHeight }
            }
            insets.consumeSystemWindowInsets()
        }

        header.setOnBackIconClick {
            AdvanceStatistic.instance.reportElementContents("edit_page_replace_cancel") {
                put("sub_element_id", replaceData.projectId)
                put("page", "template_edit_page")
            }
            activity?.finish()
        }
        // Returning true claims every touch on the header, so touches there do not reach the views
        // beneath it.
        header.setOnTouchListener(NoOpTouchListener)

        blurOverlay.visibility = View.GONE
        header.alpha = defaultAlpha
        categoryRecycler.alpha = defaultAlpha
        subCategoryRecycler.alpha = defaultAlpha

        // Applies the result only while resumed and not yet applied; otherwise onResume picks it
        // up later.
        sceneMenuViewModel.result.observeData {
            if (it.scenes != null && isResumed && !categoriesApplied) {
                categoriesApplied = true
                applyCategoryInfo(it)
                sceneMenuViewModel.resultData.value = SceneMenuViewModel.CategoryInfo(null, null, null)
            }
        }
        // The first component of the selection is ignored; only group and resource are forwarded.
        selectManagerViewModel.selectedVideo.observeData { (_, group, res) ->
            onResourceSelected?.invoke(group, res)
        }
        // Picking a sub group closes the panel first and selects the group when the collapse ends,
        // or selects at once when the panel is not showing.
        subCategoryRecycler.onItemSelected = { group ->
            selectedScene?.isExpanding = false
            categoryAdapter.notifyItemChanged(selectedIndex, "refreshState")
            val showing = subCategoryRecycler.isShowing
            if (showing) {
                subCategoryRecycler.collapse(
                    onUpdate = {
                        blurOverlay.updateLayoutParams { height = blurOverlayHeight + it.toInt() }
                    },
                    onEnd = {
                        blurOverlay.setCornerRadius(0f, 0f, 0f, 0f)
                        selectGroup(group)
                    }
                )
            }
            if (!showing) {
                selectGroup(group)
            }
        }
    }

    private fun scrollToCategory(targetIndex: Int, smooth: Boolean) {
        // Out-of-range indices, such as -1 from a failed indexOf, are ignored.
        if (targetIndex !in 0 until categoryAdapter.data.size) return
        if (selectedIndex != targetIndex) {
            selectCategory(targetIndex, smooth)
        }
        if (smooth) {
            scrollCenterManager.smoothScrollToPosition(
                    categoryRecycler,
                    null,
                    targetIndex
                )
        } else {
            // Posted so the strip has been laid out and its width is known; with a width of 1080
            // and dp(72) at 216, the offset is 432.
            categoryRecycler.post {
                val offset = (categoryRecycler.width - dp(36 + 36)) / 2
                scrollCenterManager.scrollToPositionWithOffset(targetIndex, offset)
            }
        }
    }

    // Page count is sceneCount; each page gets the replace data and its own scene as serialized
    // arguments.
    private inner class ScenesPageAdapter : FragmentStateAdapter(this@SceneLibraryFragment) {
        override fun getItemCount() = sceneCount
        override fun createFragment(position: Int): Fragment {
            val replaceData = replaceData
            val scene = scenes[position]
            return ScenePageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("extra_replace_data", replaceData)
                    putSerializable("extra_scene", scene)
                }
            }
        }
    }

    private object NoOpTouchListener : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }
    // Zero means not yet measured; the blurOverlay insets listener sets it once.
    var blurOverlayHeight = 0

    // Held only in memory, not in arguments; while it is null, selected resources are not
    // forwarded.
    var onResourceSelected: ((SceneryShot.Scene.Sub.SsGroup, Resource?) -> Unit)? = null

    companion object {
        val categoryHeight: Int = dpF(111.5f).toInt()
        val headerHeight: Int =dp(48)
        private const val defaultAlpha = 1f
        private val radius = dpF(10f)

        /**
         * Sets both the arguments and the in-memory callback; onCreate requires the replace data
         * argument put here.
         */
        fun newInstance(
            replaceData: ReplaceData,
            onResourceSelected: (SceneryShot.Scene.Sub.SsGroup, Resource?) -> Unit
        ) = SceneLibraryFragment().apply {
            arguments = Bundle().apply { putSerializable("extra_replace_data", replaceData) }
            this.onResourceSelected = onResourceSelected
        }
}
}
