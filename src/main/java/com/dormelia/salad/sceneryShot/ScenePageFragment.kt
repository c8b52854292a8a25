/*
 * Shows one scene's resources as a paged grid that reloads whenever the activity-wide selection
 * manager picks a group of this scene, and highlights the selected video in that grid. onCreate
 * reads the replace data and the scene from the arguments; onViewCreated builds the refresh
 * layout, grid, adapter, preloader and load-more footer, then observes the shared selection and
 * this fragment's own model. A group change runs resetAndReload, which zeroes the page counter and
 * calls loadScenes. Loaded videos reach showScenes, which replaces or appends depending on that
 * counter and then advances it. The model's state ends the spinner, refresh and load-more phases.
 */
package com.dormelia.salad.sceneryShot

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.DisplayCutoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.core.modle.ScenePage
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.adapter.SceneListAdapter
import com.dormelia.salad.sceneryShot.model.SceneryShotModel
import com.dormelia.salad.sceneryShot.model.SelectManagerModel
import com.dormelia.salad.sceneryShot.view.ShotRefreshHeader
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.scenery.data.ReplaceData
import app.scenery.ui.ScenePageRefreshListener
import app.scenery.ui.ScenePageRetryListener
import app.scenery.ui.ScenePageVideoPreviewAction
import app.scenery.ui.ScenePageVideoSelectAction
import ui.common.ViewState
import e.a.a.a.glide.glide
import ui.view.inflate
import app.scenery.viewmodel.loadVideos
import com.common.ui.ext.dp
import kotlinx.android.synthetic.main.scenery_shot_scene_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScenePageFragment : CoreFragment() {

    /**
     * Supplies the load-more footer from one layout, returning a different child view for each
     * footer state: loading, complete, end and failed.
     */
    object SceneLoadMoreView : BaseLoadMoreView() {
        override fun getRootView(parent: ViewGroup): View = parent.inflate(R.layout.scenery_shot_view_load_more)
        override fun getLoadingView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_loading_view)
        }

        override fun getLoadComplete(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_complete_view)
        }

        override fun getLoadEndView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_end_view)
        }

        override fun getLoadFailView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_fail_view)
        }

    }

    /**
     * Both are read from the fragment arguments in onCreate, which throws if either is missing or
     * of the wrong type, so they are set before any view code runs.
     */
    lateinit var replaceData: ReplaceData
    lateinit var sceneHost: SceneryShot.Scene
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: SceneListAdapter

    /**
     * Group whose resources fill the grid; it is null until the selection manager first names a
     * group of sceneHost, and loadScenes does nothing while it is null.
     */
    var selectedGroup: SceneryShot.Scene.Sub.SsGroup? = null

    /**
     * Resource currently highlighted and its adapter position, or null and -1 when nothing is
     * highlighted.
     */
    private var selectedResource: Resource? = null
    private var selectedIndex: Int = -1

    /**
     * Candidate for the next highlight, set from outside before selectedVideo emits; the
     * selectedVideo observer consumes it and resets both fields to null and -1.
     */
    var pendingResource: Resource? = null
    var pendingIndex: Int = -1

    /** The page request in flight, cancelled when the list is reset for another group. */
    private var loadJob: Job? = null

    override fun getLayoutId() = R.layout.scenery_shot_scene_list

    private val sceneryShotModel: SceneryShotModel by viewModels()
    val selectManagerModel: SelectManagerModel by activityViewModels()

    private class PageState {
        // Number of pages already shown; 0 means the next result replaces the list instead of
        // appending, and it is also the page index sent with the next request.
        var pageNumber = 0

    }

    /**
     * Horizontal material gets 2 columns and vertical gets 3; the same count also sets the item
     * view cache size.
     */
    private val columnCount by lazy(LazyThreadSafetyMode.NONE) {
        when {
            replaceData.isHorizontal -> 2
            else -> 3
        }
    }

    /**
     * Ratio string handed to the adapter for its item frames, chosen by the same orientation flag.
     */
    private val frameRatio by lazy(LazyThreadSafetyMode.NONE) {
        when {
            replaceData.isHorizontal -> "h,179:105"
            else -> "h,119:158"
        }
    }

    private val refreshHeader by lazy(LazyThreadSafetyMode.NONE) { ShotRefreshHeader(requireContext()) }

    private val pageState = PageState()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        replaceData = requireArguments().getSerializable("extra_replace_data") as? ReplaceData ?: error("need replace data")
        sceneHost = requireArguments().getSerializable("extra_scene") as? SceneryShot.Scene ?: error("need scene")
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val refreshLayout = this.refreshLayout
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setDisableContentWhenRefresh(true)
        refreshLayout.setReboundDuration(500)

        // Pushes the refresh header below the overlaid header and category bars. The top offset is
        // the cutout's safe top inset, or the system status bar height when there is no cutout or
        // it reports 0. For example, a device with no cutout and a 24 px status bar gets 24 plus
        // both bar heights.
        ViewCompat.setOnApplyWindowInsetsListener(refreshLayout) { _, insets ->
            val displayCutout: DisplayCutoutCompat? = insets.displayCutout
            val scv = when {
                displayCutout != null -> {
                    val leftSafeInset = displayCutout.safeInsetLeft
                    val topSafeInset = displayCutout.safeInsetTop
                    val rightSafeInset = displayCutout.safeInsetRight
                    val bottomSafeInset = displayCutout.safeInsetBottom
                    if (topSafeInset == 0) {
                        val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                        requireContext().resources.getDimensionPixelSize(identifier)
                    } else {
                        topSafeInset
                    }
                }
                else -> {
                    val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                    requireContext().resources.getDimensionPixelSize(identifier)
                }
            }

            refreshLayout.setHeaderInsetStartPx(scv + SceneLibraryFragment.headerHeight + SceneLibraryFragment.categoryHeight)
            insets.consumeSystemWindowInsets()
        }

        refreshLayout.setRefreshHeader(refreshHeader)
        refreshLayout.setOnRefreshListener(ScenePageRefreshListener(this))

        layoutManager = GridLayoutManager(requireContext(), columnCount)
        layoutManager.apply {
            // Prefetches one full row, since spanCount equals columnCount.
            initialPrefetchItemCount = spanCount
        }

        val scenesRecycler = this.scenesRecycler

        // Change animations are off, so the payload-based notifyItemChanged calls that toggle the
        // highlight redraw in place instead of cross-fading.
        val animator = scenesRecycler.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false

        scenesRecycler.layoutManager = layoutManager
        scenesRecycler.setHasFixedSize(true)

        // Uses the same top offset as the refresh header, applied as top padding so the first row
        // starts below the bars; left, right and bottom padding are kept, and showScenes sets the
        // bottom later.
        ViewCompat.setOnApplyWindowInsetsListener(scenesRecycler) { v, insets ->
            val displayCutout: DisplayCutoutCompat? = insets.displayCutout
            val scv = when {
                displayCutout != null -> {
                    val leftSafeInset = displayCutout.safeInsetLeft
                    val topSafeInset = displayCutout.safeInsetTop
                    val rightSafeInset = displayCutout.safeInsetRight
                    val bottomSafeInset = displayCutout.safeInsetBottom
                    if (topSafeInset == 0) {
                        val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                        requireContext().resources.getDimensionPixelSize(identifier)
                    } else {
                        topSafeInset
                    }
                }
                else -> {
                    val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                    requireContext().resources.getDimensionPixelSize(identifier)
                }
            }

            val padding = scv + SceneLibraryFragment.headerHeight + SceneLibraryFragment.categoryHeight
            v.setPadding(v.paddingLeft, padding, v.paddingRight, v.paddingBottom)

            insets.consumeSystemWindowInsets()
        }

        val glideRequests = glide()
        adapter = SceneListAdapter(frameRatio, glideRequests)
        scenesRecycler.adapter = adapter

        // The adapter serves as both the model provider and the size provider, letting Glide fetch
        // images up to 10 items beyond the visible range.
        val preloader = RecyclerViewPreloader(glideRequests, adapter, adapter, 10)
        scenesRecycler.addOnScrollListener(preloader)

        scenesRecycler.setItemViewCacheSize(columnCount)

        // Auto load-more fires when the end comes within 10 items, but not on a page that does not
        // fill the screen; the footer views come from SceneLoadMoreView.
        adapter.loadMoreModule.apply {
            isAutoLoadMore = true
            isEnableLoadMoreIfNotFullPage = false
            preLoadNumber = 10
            setOnLoadMoreListener(ScenePageRetryListener(this@ScenePageFragment))
            loadMoreView = SceneLoadMoreView
        }
        adapter.onItemClickListener = ScenePageVideoSelectAction(this)
        adapter.onItemLongClickListener = ScenePageVideoPreviewAction(this)


        loadingView.setMinDelay(0)

        // Ignores groups of other scenes and repeats of the current group. The full-screen loading
        // view is shown only when no group has been listed yet.
        selectManagerModel.selectedGroup.observeData { (host, item) ->

            if (host != sceneHost || item == selectedGroup) {
                return@observeData
            }
            if (selectedGroup == null) {
                loadingView.show()
            }
            selectedGroup = item

            resetAndReload()
        }

        // Any old highlight is cleared first, then the pending resource is highlighted only if it
        // differs from the old one. Selecting A at index 3 and then A again leaves nothing
        // highlighted; selecting B at 5 after A clears 3 and highlights 5.
        selectManagerModel.selectedVideo.observeData {
            if(selectedResource != null){
                selectedResource?.isSelected = false
                adapter.notifyItemChanged(selectedIndex,true)
            }

            val selectChanged = selectedResource != pendingResource
            if(selectChanged){
                pendingResource?.also {
                    pendingResource?.isSelected = true
                    adapter.notifyItemChanged(pendingIndex,true)
                }
                selectedResource = pendingResource
                selectedIndex = pendingIndex
            }

            if(!selectChanged){
                selectedIndex = -1
                selectedResource = null
            }

            pendingResource = null
            pendingIndex = -1
        }

        sceneryShotModel.videos.observeData {
            if (refreshHeader.isRefreshing) {
                // let the refresh header finish its animation before the list changes
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(refreshHeader.finishDuration + 500L + 10L)
                    showScenes(it.movieVideos)
                }
            } else {
                showScenes(it.movieVideos)
            }
        }
        // Every state other than loading hides the loading view, ends the pull-to-refresh and
        // turns auto load-more back on after resetAndReload switched it off. An error also marks
        // the footer as failed so its retry view shows.
        sceneryShotModel.state.observeData {
            when (it) {
                is ViewState.ExtractStateLoading -> Unit
                else -> {
                    loadingView.hide()
                    refreshLayout.finishRefresh()
                    adapter.loadMoreModule.isAutoLoadMore = true
                }
            }
            if (it is ViewState.LoadError) {
                adapter.loadMoreModule.loadMoreFail()
            }
        }

    }

    /**
     * Auto load-more stays off until the model reports a non-loading state, so the footer cannot
     * ask for page 1 while page 0 is pending. If the activity's selected video belongs to the
     * group now listed, select is called for that scene and group with a null video.
     */
    fun resetAndReload() {
        adapter.loadMoreModule.isAutoLoadMore = false
        pageState.pageNumber = 0
        layoutManager.scrollToPositionWithOffset(0, 0)
        selectManagerModel.selectedVideo.value?.apply {
            val (scene,group) = this
            if(group == selectedGroup){
                selectManagerModel.select(scene, group, null)
            }
        }
        // a page still loading belongs to the list being replaced
        loadJob?.cancel()
        loadScenes()
    }

    /**
     * The page size is 30, so a shorter result is the last page: the footer ends with its end view
     * hidden, and 130 dp of bottom padding is added. With 45 items, the first call gets 30 and
     * completes and the second gets 15 and ends. With exactly 30 items, a further request that
     * returns none ends the list.
     */
    private fun showScenes(items: List<Resource>) {
        if (pageState.pageNumber == 0) {
            adapter.setList(items)
        } else {
            adapter.addData(items)
        }
        if (items.size < 30) {
            scenesRecycler.updatePadding(bottom = 130.dp)
            adapter.loadMoreModule.loadMoreEnd(true)
        } else {
            scenesRecycler.updatePadding(bottom = 0)
            adapter.loadMoreModule.loadMoreComplete()
        }
        // Advanced after every result, including an empty one, so the next request asks for the
        // following page.
        pageState.pageNumber++
    }

    /**
     * Does nothing when no group is selected. The page index comes from pageState, so callers
     * reset it first when starting over.
     */
    fun loadScenes() {
        selectedGroup?.also {
            val templateId = replaceData.templateId
            val paragraphId = replaceData.paragraphIndex
            val groupId = it.groupId
            val paragraphType = when {
                replaceData.isHorizontal -> "horizontal"
                else -> "vertical"
            }
            val scenePage = ScenePage(pageState.pageNumber, 30)
            sceneryShotModel.run {
                // Skips the request while a load is in flight, so repeated load-more or refresh
                // callbacks do not start parallel loads of the same page; a reset cancels it first.
                if (menuState.value == ViewState.ExtractStateLoading && loadJob?.isActive == true) {
                    return@run
                }
                menuState.value = ViewState.ExtractStateLoading
                // Launched in the view model's scope on the IO dispatcher, so the request is not
                // tied to the fragment's view lifecycle and only a reset cancels it.
                loadJob = viewModelScope.launch(Dispatchers.IO) { loadVideos(templateId, paragraphId, groupId, paragraphType, scenePage) }
            }
        }

    }

}
