// Stand-in for BaseRecyclerViewAdapterHelper's BaseLoadMoreModule (com.chad.library, not served):
// while enabled the adapter shows a footer after its data; binding a row within preLoadNumber of
// the end (auto load) or tapping the failed footer calls the listener for the next page.
package com.chad.library.adapter.base.module

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BaseLoadMoreModule(private val adapter: BaseQuickAdapter<*, *>) {
    private var listener: OnLoadMoreListener? = null
    var loadMoreStatus = LoadMoreStatus.Complete
        private set
    private var endGone = false
    var isAutoLoadMore = true
    var isEnableLoadMoreIfNotFullPage = true
    var preLoadNumber = 1
    lateinit var loadMoreView: BaseLoadMoreView
    var isEnableLoadMore = false
        set(value) {
            val had = hasLoadMoreView()
            field = value
            if (had != hasLoadMoreView()) adapter.notifyDataSetChanged()
        }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        this.listener = listener
    }

    fun hasLoadMoreView(): Boolean =
        isEnableLoadMore && listener != null && adapter.data.isNotEmpty() && !(loadMoreStatus == LoadMoreStatus.End && endGone)

    internal fun loadMoreViewPosition() = adapter.data.size

    internal fun convert(holder: BaseViewHolder) {
        loadMoreView.convert(holder, holder.bindingAdapterPosition, loadMoreStatus)
        holder.itemView.setOnClickListener {
            if (loadMoreStatus == LoadMoreStatus.Fail) load()
        }
    }

    internal fun autoLoadMore(position: Int) {
        if (!isAutoLoadMore || !hasLoadMoreView() || loadMoreStatus != LoadMoreStatus.Complete) return
        if (position < adapter.itemCount - preLoadNumber) return
        adapter.recyclerView?.post { load() } ?: load()
    }

    private fun load() {
        if (loadMoreStatus == LoadMoreStatus.Loading) return
        loadMoreStatus = LoadMoreStatus.Loading
        adapter.notifyItemChanged(loadMoreViewPosition())
        listener?.onLoadMore()
    }

    fun loadMoreComplete() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Complete
        adapter.notifyItemChanged(loadMoreViewPosition())
    }

    fun loadMoreEnd(gone: Boolean = false) {
        endGone = gone
        loadMoreStatus = LoadMoreStatus.End
        adapter.notifyDataSetChanged()
    }

    fun loadMoreFail() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Fail
        adapter.notifyItemChanged(loadMoreViewPosition())
    }
}
