// Stand-in for BaseRecyclerViewAdapterHelper's BaseLoadMoreView (com.chad.library, not served): the
// footer's layout and its four state views, one shown at a time.
package com.chad.library.adapter.base.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

enum class LoadMoreStatus { Complete, Loading, Fail, End }

abstract class BaseLoadMoreView {
    abstract fun getRootView(parent: ViewGroup): View
    abstract fun getLoadingView(holder: BaseViewHolder): View
    abstract fun getLoadComplete(holder: BaseViewHolder): View
    abstract fun getLoadEndView(holder: BaseViewHolder): View
    abstract fun getLoadFailView(holder: BaseViewHolder): View

    /**
     * Takes no position argument, unlike the library's convert(holder, position, loadMoreStatus).
     */
    open fun convert(holder: BaseViewHolder, loadMoreStatus: LoadMoreStatus) {
        getLoadingView(holder).visibility = if (loadMoreStatus == LoadMoreStatus.Loading) View.VISIBLE else View.GONE
        getLoadComplete(holder).visibility = if (loadMoreStatus == LoadMoreStatus.Complete) View.VISIBLE else View.GONE
        getLoadFailView(holder).visibility = if (loadMoreStatus == LoadMoreStatus.Fail) View.VISIBLE else View.GONE
        getLoadEndView(holder).visibility = if (loadMoreStatus == LoadMoreStatus.End) View.VISIBLE else View.GONE
    }
}
