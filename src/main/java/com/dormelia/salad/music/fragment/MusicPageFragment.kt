/*
 * Shows one music style's tracks as a paged list and keeps each row's loading, selection and
 * playing marks in step with a selection model shared across the activity. onCreate reads the
 * style from the arguments and sets up the page view model, onResume starts the first load, and
 * onViewCreated wires the adapter, image preloading and load-more footer before observing page
 * data, load state and selection events. Each selection event carries a host, and this page acts
 * only on events whose host equals its own style id, so several pages can share one selection
 * model. The arguments must hold a "style" entry before onCreate runs.
 */
package com.dormelia.salad.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.core.modle.MusicStyle
import com.dormelia.salad.music.R
import com.dormelia.salad.music.adapter.LibraryMusicListAdapter
import com.dormelia.salad.music.databinding.MusicFragmentMusicPageBinding
import com.dormelia.salad.music.viewmodel.MusicLibraryViewModel
import com.dormelia.salad.music.viewmodel.MusicPageViewModel
import com.dormelia.salad.music.viewmodel.MusicSelectViewModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.toast.ToastUtils
import com.bumptech.glide.RequestManager
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.dormelia.salad.core.anim.hide
import com.dormelia.salad.core.anim.show
import e.a.a.a.glide.glide
import ui.common.ViewState
import advance.statistic.AdvanceStatistic
import app.analytics.params.MusicStyleParams
import app.music.listeners.PageItemClickListener
import app.music.listeners.PageItemUseListener
import app.music.listeners.PageRetryListener
import com.common.ui.ext.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MusicPageFragment : CoreFragment() {

    /**
     * Returns -1, and onCreateView falls back to the binding's root whenever the base onCreateView
     * returns null.
     */
    override fun getLayoutId(): Int = -1

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    //// ARGUMENTS
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // DATA
    lateinit var style: MusicStyle


    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    //// COMPONENTS(ViewModels,Plugins,etc.)
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // VIEWMODEL

    private val requestManager: RequestManager by lazy(LazyThreadSafetyMode.NONE) {
        // One request manager serves both the adapter and the scroll preloader, so their image
        // requests go through the same manager.
        requireActivity().glide()
    }
    private val adapter: LibraryMusicListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        LibraryMusicListAdapter(requestManager)
    }
    /**
     * Scoped to this fragment, so each style page keeps its own paging and list data.
     */
    val pageViewModel: MusicPageViewModel by viewModels()
    /**
     * Scoped to the activity, so every style page sees the same selection, loading and playing
     * events.
     */
    val selectViewModel: MusicSelectViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment, so this needs a parent and shares the parent's state, such as
     * the selected style.
     */
    private val libraryViewModel: MusicLibraryViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )


    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    //// VIEW
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        // Inflated once on first use and kept for the fragment's lifetime.
        MusicFragmentMusicPageBinding.inflate(layoutInflater)
    }
    /**
     * Must not be read before onCreate assigns style, or the lateinit access throws; it is the
     * host value every selection observer compares against.
     */
    val styleId by lazy(LazyThreadSafetyMode.NONE) {
        style.id
    }

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    //// LifeCycle
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast turns a missing or wrongly typed argument into null, and error then throws
        // IllegalStateException.
        style = requireArguments().getSerializable("style") as? MusicStyle?
            ?: error("need style")
        pageViewModel.style = style
        // The same 30 appears in the musics observer, which treats any batch shorter than 30 as
        // the last page.
        pageViewModel.page = 30
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState) ?: binding.root
    }

    override fun onResume() {
        super.onResume()
        // Loads only while still on the first page and not already loading, so coming back to a
        // page that has paged further, or that is mid-load, starts no new request.
        if (pageViewModel.paging.pageIndex == 1 && pageViewModel.state.value != ViewState.ExtractStateLoading) {
            // If the parent currently has a different style selected, the load waits 300 ms in
            // lifecycleScope, which cancels it if the fragment is destroyed first; the page whose
            // style is selected loads at once.
            if (libraryViewModel.selectedStyle.value != style) {
                lifecycleScope.launch {
                    delay(300)
                    pageViewModel.loadMusics()
                }
            } else {
                pageViewModel.loadMusics()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            (musicListView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            musicListView.adapter = adapter

            // The adapter serves as both the preload model provider and the size provider, and
            // images are fetched up to 10 items ahead of the scroll position.
            val preloader =
                RecyclerViewPreloader(requestManager, adapter, adapter, 10)
            musicListView.addOnScrollListener(preloader)

            // Auto load-more fires when 10 items remain, but not when the first page does not fill
            // the screen; the listener gets the fragment so it can request the next page.
            adapter.loadMoreModule.apply {
                isAutoLoadMore = true
                isEnableLoadMoreIfNotFullPage = false
                preLoadNumber = 10
                loadMoreView = LoadMoreView
                setOnLoadMoreListener(PageRetryListener(this@MusicPageFragment))
                isEnableLoadMore = true
            }

            adapter.onItemClick = PageItemClickListener(this@MusicPageFragment)
            adapter.onUseClick = PageItemUseListener(this@MusicPageFragment)

            observeData(pageViewModel.musics) { data ->
                val isFirstPage = pageViewModel.paging.pageIndex == 1
                lifecycleScope.launch {
                    // Runs before the rows are set, so selection state matches the new data once
                    // the adapter shows it.
                    selectViewModel.syncSelection(data, styleId)
                    if (isFirstPage) {
                        adapter.setList(data)
                    } else {
                        adapter.addData(data)
                    }

                    // For example, a batch of 12 ends paging: the list gets 100dp of bottom
                    // padding and loadMoreEnd(true) hides the footer. A full batch of 30 clears
                    // the padding and marks the load complete, so the next page can be requested.
                    if (data.size < 30) {
                        musicListView.updatePadding(bottom = 100.dp)
                        adapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        musicListView.updatePadding(bottom = 0)
                        adapter.loadMoreModule.loadMoreComplete()
                    }
                }
            }

            observeData(pageViewModel.state) {
                // The full-screen spinner appears only while the first page loads; later pages
                // show progress in the load-more footer.
                if (it is ViewState.ExtractStateLoading) {
                    if (pageViewModel.paging.pageIndex == 1) {
                        ivLoading.show()
                    } else {
                        ivLoading.hide()
                    }
                } else if (it is ViewState.Loaded) {
                    ivLoading.hide()
                } else if (it is ViewState.LoadError) {
                    // Marks the footer as failed so the user can retry through the load-more
                    // listener.
                    adapter.loadMoreModule.loadMoreFail()
                    ivLoading.hide()
                }
            }

            observeData(selectViewModel.loadingData) {
                // A null value clears any row spinner; otherwise the spinner appears only if the
                // loading item belongs to this style.
                if (it == null) {
                    musicListView.hideLoading()
                } else if (it.host == styleId) {
                    musicListView.showLoadingAt(it.index)
                }
            }

            observeData(selectViewModel.highlightedData) {
                if (it.host == styleId) {
                    // The highlighted item is reported with this page's style before it is
                    // selected.
                    AdvanceStatistic.instance.reportElementContents(
                        "edit_page_music_warehouse_play", MusicStyleParams(style, it.item)
                    )
                    selectViewModel.select(it)
                }
            }

            observeData(selectViewModel.downloadFailedData) {
                if (it.host == styleId) {
                    ToastUtils.show(R.string.music_download_failed)
                }
            }

            observeData(selectViewModel.pausedData) {
                if (it.host == styleId) adapter.notifySelectionAt(it.index)
            }

            observeData(selectViewModel.preparedData) {
                if (it.host == styleId) ToastUtils.show(R.string.music_play_failed)
            }

            observeData(selectViewModel.selectedData) {
                // Redraws the row held by selectViewModel.current and the row of the new value,
                // each only if it belongs to this style, so both the previous and the new
                // selection marks refresh.
                selectViewModel.current?.let { old ->
                    if (old.host == styleId) adapter.notifySelectionAt(old.index)
                }

                it?.let { new ->
                    if (new.host == styleId) adapter.notifySelectionAt(new.index)
                }
            }

            observeData(selectViewModel.playingData) {
                // Same pattern as selectedData, using playingSelector and the new playing value.
                selectViewModel.playingSelector?.let { old ->
                    if (old.host == styleId) adapter.notifySelectionAt(old.index)
                }

                it?.let { new ->
                    if (new.host == styleId) adapter.notifySelectionAt(new.index)
                }
            }
        }
    }

    // Footer view shown while more music pages load
    object LoadMoreView : BaseLoadMoreView() {
        override fun getLoadComplete(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_load_complete_view)

        override fun getLoadEndView(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_load_end_view)

        override fun getLoadFailView(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_load_fail_view)

        override fun getLoadingView(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_loading_view)

        /**
         * Inflated without attaching to the parent, because the adapter adds the footer to the
         * list itself.
         */
        override fun getRootView(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.music_view_load_more, parent, false)
    }
}
