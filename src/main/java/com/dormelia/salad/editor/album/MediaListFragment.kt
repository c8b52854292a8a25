/*
 * Shows one album's media as a four-column grid and keeps it in step with an activity-scoped
 * selection manager. onFirstViewCreated reads the arguments and wires the adapter, grid and Glide
 * preloader to the shared items list. onFirstVisible then appends the album's medias to that list,
 * hooks the scroll and refresh signals, and hides the loading view. onResume redraws the grid on
 * every resume after the first, and once schedules selection of a pre-selected uri for when the
 * main thread goes idle.
 */
package com.dormelia.salad.editor.album

import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.editor.R
import e.a.a.a.glide.glide
import album.tasks.MediaItem
import album.tasks.MediaListItem
import album.tasks.PlaceholderItem
import album.tasks.ScrollToPositionRunnable
import album.tasks.selectMediaByUriCoroutine
import kotlinx.android.synthetic.main.editor_fragment_media_list.*
import kotlinx.coroutines.launch

class MediaListFragment : CoreFragment() {

    private var countable: Boolean = false
    private var shadowCheckStyle: Boolean = true
    /**
     * Starts true so only the first onResume skips the refresh; every later resume redraws the
     * whole grid.
     */
    private var skipNextRefresh: Boolean = true

    private var preSelectedUri: String? = null
    private var padding: Rect? = null
    private var albumIndex: Int = 0

    /**
     * Shared with the adapter; it begins with one placeholder and media items are appended after
     * it, so media positions are offset by one.
     */
    private val items = arrayListOf<MediaListItem>(PlaceholderItem)

    private val albumSelectViewModelLazy = activityViewModels<AlbumSelectManagerViewModel>()
    private val loadMediasViewModelLazy = activityViewModels<LoadAlbumMediasViewModel>()

    val albumSelectManager get() = albumSelectViewModelLazy.value

    /**
     * Set by the first matching selection signal or by onFirstVisible, so the loading view is
     * shown at most once.
     */
    private var loadingShown = false
    private var preSelectHandled = false
    private lateinit var adapter: Adapter

    override fun getLayoutId() = R.layout.editor_fragment_media_list

    override fun onFirstViewCreated(savedInstanceState: Bundle?) {
        requireArguments().also {
            countable = it.getBoolean("countable", false)
            preSelectedUri = it.getString("pre_selected_uri")
            shadowCheckStyle = it.getBoolean("shadow_check_style", true)
            padding = it.getParcelable("padding")
            albumIndex = it.getInt("k_select_album")
        }

        padding?.also { rvMediaList.setPadding(it.left, it.top, it.right, it.bottom) }

        val requestManager = glide()
        adapter = Adapter(items, countable, shadowCheckStyle, albumSelectManager, requestManager)
        val layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Any position whose view type is 0 fills all four columns; every other
                    // position takes one cell.
                    return if (adapter.getItemViewType(position) == ROOT_DEFAULT_INDEX)
                        spanCount else 1
                }
            }
        }
        rvMediaList.also {
            it.layoutManager = layoutManager
            it.itemAnimator = null
            it.setHasFixedSize(true)
            it.adapter = adapter
            // Glide prefetches up to 20 items ahead while scrolling, with the adapter supplying
            // both the models and their sizes.
            it.addOnScrollListener(RecyclerViewPreloader(requestManager, adapter, adapter, 20))
        }

        albumSelectManager.selectionCountData.observeData {
            if (it != null && albumIndex == it && !loadingShown) {
                mediaListLoading.setMinDelay(0)
                mediaListLoading.show()
                loadingShown = true
            }
        }
    }

    override fun onFirstVisible() {
        // If buckets is null or albumIndex is out of range, nothing is added and the grid keeps
        // only the placeholder.
        loadMediasViewModelLazy.value.buckets.value?.getOrNull(albumIndex)?.also {
            it.medias.forEach { items.add(MediaItem(it)) }
            adapter.notifyDataSetChanged()
        }

        // Scroll requests outside the adapter's range are ignored; valid ones are posted so they
        // run after the pending layout.
        albumSelectManager.indexLive.observe(viewLifecycleOwner, Observer { position ->
            if (position in 0 until adapter.itemCount)
                rvMediaList.post(ScrollToPositionRunnable(this@MediaListFragment, position, adapter))
        })

        albumSelectManager.toggle.observe(viewLifecycleOwner, Observer { if (it) adapter.notifyDataSetChanged() })

        loadingShown = true
        mediaListLoading.hide()
    }

    override fun onResume() {
        super.onResume()
        if (!skipNextRefresh) {
            adapter.notifyDataSetChanged()
        } else {
            skipNextRefresh = false
        }

        if (!preSelectHandled) {
            Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
                override fun queueIdle(): Boolean {
                    preSelectHandled = true
                    preSelectedUri?.also {
                        lifecycleScope.launch { selectMediaByUriCoroutine(it, this@MediaListFragment) }
                    }
                    // Returning false removes the handler after its single run; preSelectHandled
                    // keeps later resumes from adding another.
                    return false
                }
            })
        }
    }

    companion object {
        /**
         * Reading adapter before onFirstViewCreated throws, since it is lateinit.
         */
        fun requireAdapter(fragment: MediaListFragment): Adapter = fragment.adapter

        private const val SPAN_COUNT = 4
        private const val ROOT_DEFAULT_INDEX = 0
    }
}
