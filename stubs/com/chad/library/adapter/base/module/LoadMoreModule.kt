// Stand-in for BaseRecyclerViewAdapterHelper's LoadMoreModule and BaseLoadMoreModule (com.chad.library,
// not served): an adapter that implements LoadMoreModule gets a footer item that loads the next page
// when the list nears its end (or when its fail view is tapped), showing loading, fail or end.
package com.chad.library.adapter.base.module

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

interface LoadMoreModule

class BaseLoadMoreModule(private val adapter: BaseQuickAdapter<*, *>) {
    private var listener: OnLoadMoreListener? = null
    lateinit var loadMoreView: BaseLoadMoreView
    var loadMoreStatus = LoadMoreStatus.Complete
        private set
    var isAutoLoadMore = true
    var isEnableLoadMoreIfNotFullPage = true
    var preLoadNumber = 1
    private var isLoadEndMoreGone = false
    /** Off hides the footer and stops loading. */
    var isEnableLoadMore = true
        set(value) {
            val had = hasLoadMoreView()
            field = value
            if (had != hasLoadMoreView()) adapter.notifyDataSetChanged()
        }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        this.listener = listener
    }

    /** Whether the footer is an item of the list: a listener is set, there is data, and it is not an end that hides. */
    fun hasLoadMoreView(): Boolean =
        isEnableLoadMore && listener != null && adapter.data.isNotEmpty() && !(loadMoreStatus == LoadMoreStatus.End && isLoadEndMoreGone)

    val loadMoreViewPosition: Int get() = adapter.data.size

    fun loadMoreComplete() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Complete
        adapter.notifyItemChanged(loadMoreViewPosition)
    }

    fun loadMoreFail() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Fail
        adapter.notifyItemChanged(loadMoreViewPosition)
    }

    fun loadMoreEnd(gone: Boolean = false) {
        if (!hasLoadMoreView()) return
        isLoadEndMoreGone = gone
        loadMoreStatus = LoadMoreStatus.End
        if (gone) adapter.notifyItemRemoved(loadMoreViewPosition) else adapter.notifyItemChanged(loadMoreViewPosition)
    }

    /** Back to a footer that can load, e.g. when the adapter gets a new list. */
    fun reset() {
        loadMoreStatus = LoadMoreStatus.Complete
        isLoadEndMoreGone = false
    }

    internal fun bind(holder: BaseViewHolder) {
        loadMoreView.convert(holder, loadMoreStatus)
        // Only the fail view answers taps here; the library listens on the whole footer and also
        // starts a load on a tap while the status is Complete.
        loadMoreView.getLoadFailView(holder).setOnClickListener {
            if (loadMoreStatus == LoadMoreStatus.Fail) load()
        }
    }

    /** Called as position is bound: loads when it is within preLoadNumber of the end. */
    internal fun autoLoadMore(position: Int, recyclerView: RecyclerView?) {
        if (!isAutoLoadMore || !hasLoadMoreView() || loadMoreStatus != LoadMoreStatus.Complete) return
        if (position < adapter.itemCount - preLoadNumber) return
        // Unlike the library, which turns isEnableLoadMore off after a page that does not fill the
        // screen, this only skips the automatic load while the list cannot scroll either way, and
        // the footer stays.
        if (!isEnableLoadMoreIfNotFullPage && recyclerView != null &&
            !recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) return
        recyclerView?.post { if (loadMoreStatus == LoadMoreStatus.Complete) load() } ?: load()
    }

    private fun load() {
        loadMoreStatus = LoadMoreStatus.Loading
        adapter.notifyItemChanged(loadMoreViewPosition)
        listener?.onLoadMore()
    }
}
