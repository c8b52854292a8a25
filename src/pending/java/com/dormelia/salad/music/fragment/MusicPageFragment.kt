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
import app.base.lib.core.ext.inflate
import e.a.a.a.glide.PlayerController
import app.base.lib.core.glide.glideWithContext
import app.base.lib.core.state.ExtractState
import advance.statistic.AdvanceStatistic
import app.analytics.params.MusicStyleParams
import app.music.listeners.PageItemClickListener
import app.music.listeners.PageItemUseListener
import app.music.listeners.PageRetryListener
import app.ui.kit.dimens.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MusicPageFragment : CoreFragment() {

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

    private val requestManager: PlayerController by lazy(LazyThreadSafetyMode.NONE) {
        glideWithContext(requireActivity())
    }
    private val adapter: LibraryMusicListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        LibraryMusicListAdapter(requestManager)
    }
    private val pageViewModel: MusicPageViewModel by viewModels()
    /**
     * Activity-scoped, so selection, playing and loading events reach every page; each observer
     * below filters by styleId.
     */
    private val selectViewModel: MusicSelectViewModel by activityViewModels()
    /**
     * Shared with the parent fragment, so every page in the same parent reads the same
     * selectedStyle.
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
        MusicFragmentMusicPageBinding.inflate(layoutInflater)
    }
    private val styleId by lazy(LazyThreadSafetyMode.NONE) {
        style.id
    }

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    //// LifeCycle
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or non-MusicStyle "style" argument fails fast in onCreate, so the lazy styleId
        // and the view model never see an uninitialised style.
        style = requireArguments().getSerializable("style") as? MusicStyle?
            ?: error("need style")
        pageViewModel.style = style
        // Page size 30; the end-of-list check in the musics observer relies on this same number.
        pageViewModel.page = 30
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is lazy and created once, so a recreated view reuses the same root instead
        // of inflating again.
        if (super.onCreateView(inflater, container, savedInstanceState) == null) {
            rootView = binding.root
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume of the first page unless a load is already running, which avoids
        // starting a second request over one in flight.
        if (pageViewModel.paging.mode == 1 && pageViewModel.state.value != ExtractState.Loading) {
            // When this style is not the one selected in the parent, the load waits 300 ms; the
            // selected style loads at once.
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

            // Preloads images for up to 10 items ahead of the scroll position.
            val preloader =
                RecyclerViewPreloader(requestManager, adapter, adapter, 10)
            musicListView.addOnScrollListener(preloader)

            adapter.l().apply {
                f = true
                g = false
                h = 10
                e = LoadMoreView
                a = PageRetryListener(this@MusicPageFragment)
                j(true)
            }

            adapter.onItemClick = PageItemClickListener(this@MusicPageFragment)
            adapter.onUseClick = PageItemUseListener(this@MusicPageFragment)

            // Whether to replace or append is read from paging.mode before launching, so the
            // choice matches the page this emission belongs to even if paging changes while
            // syncSelection suspends.
            observeData(pageViewModel.musics) { data ->
                val isFirstPage = pageViewModel.paging.mode == 1
                lifecycleScope.launch {
                    // Selection is synced before the items reach the adapter, so rows bind with
                    // the selection state of this style already applied.
                    selectViewModel.syncSelection(data, styleId)
                    if (isFirstPage) {
                        adapter.w(data)
                    } else {
                        adapter.d(data)
                    }

                    // Fewer than 30 items (the page size set in onCreate) means the last page was
                    // reached, so the list ends and gets 100dp of bottom padding; a full page of
                    // 30 keeps load-more open and removes the padding.
                    if (data.size < 30) {
                        musicListView.updatePadding(bottom = 100.dp)
                        adapter.l().g(true)
                    } else {
                        musicListView.updatePadding(bottom = 0)
                        adapter.l().f()
                    }
                }
            }

            observeData(pageViewModel.state) {
                if (it is ExtractState.Loading) {
                    // Only the first page shows the full loading indicator; later pages rely on
                    // the load-more footer.
                    if (pageViewModel.paging.mode == 1) {
                        ivLoading.show()
                    } else {
                        ivLoading.hide()
                    }
                } else if (it is ExtractState.Success) {
                    ivLoading.hide()
                } else if (it is ExtractState.Failure) {
                    // A failed load is reported to the load-more footer as well as hiding the
                    // indicator.
                    adapter.l().h()
                    ivLoading.hide()
                }
            }

            observeData(selectViewModel.loadingData) {
                if (it == null) {
                    // A null value clears the row loading state for every page; a non-null one is
                    // shown only on the page of its style.
                    musicListView.hideLoading()
                } else if (it.styleId == styleId) {
                    musicListView.showLoadingAt(it.position)
                }
            }

            observeData(selectViewModel.highlightedData) {
                // Only the page that owns the highlighted item reports the play event and selects
                // it, so one highlight yields one report.
                if (it.styleId == styleId) {
                    AdvanceStatistic.instance.reportElementContents(
                        "edit_page_music_warehouse_play", MusicStyleParams(style, it.music)
                    )
                    selectViewModel.select(it)
                }
            }

            observeData(selectViewModel.scrolledData) {
                if (it.styleId == styleId) {
                    ToastUtils.show(R.string.music_download_failed)
                }
            }

            observeData(selectViewModel.pausedData) {
                if (it.styleId == styleId) adapter.D(it.position)
            }

            observeData(selectViewModel.preparedData) {
                if (it.styleId == styleId) ToastUtils.show(R.string.music_play_failed)
            }

            // The old selection is read from current before the new one is applied, so both rows
            // refresh; each is refreshed only when it belongs to this style.
            observeData(selectViewModel.selectedData) {
                selectViewModel.current?.let { old ->
                    if (old.styleId == styleId) adapter.D(old.position)
                }

                it?.let { new ->
                    if (new.styleId == styleId) adapter.D(new.position)
                }
            }

            // Same pattern as the selection: the previous playing row and the new one are both
            // refreshed, filtered by style.
            observeData(selectViewModel.playingData) {
                selectViewModel.playingSelector?.let { old ->
                    if (old.styleId == styleId) adapter.D(old.position)
                }

                it?.let { new ->
                    if (new.styleId == styleId) adapter.D(new.position)
                }
            }
        }
    }

    // Footer view shown while more music pages load
    object LoadMoreView : e.b.a.a.a.p.a() {
        override fun b(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_load_complete_view)

        override fun c(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_load_end_view)

        override fun d(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_load_fail_view)

        override fun e(holder: BaseViewHolder): View =
            holder.getView(R.id.load_more_loading_view)

        override fun f(parent: ViewGroup): View =
            parent.inflate(R.layout.music_view_load_more)
    }
}
