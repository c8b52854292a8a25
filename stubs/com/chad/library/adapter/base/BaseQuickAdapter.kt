// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library, not served): a
// RecyclerView adapter over a list of items, bound in convert(), with item and child click
// listeners, an empty view shown while the list is empty, diff updates, and the load-more footer of
// an adapter that implements LoadMoreModule (module/, loadmore/).
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

abstract class BaseQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    @LayoutRes private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    companion object {
        const val EMPTY_VIEW = 0x10000555
        const val LOAD_MORE_VIEW = 0x10000333
    }

    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    /** The RecyclerView this adapter is attached to, null before it is attached. */
    var recyclerView: RecyclerView? = null
        private set

    /** The context of the RecyclerView this adapter is attached to. */
    val context: android.content.Context
        get() = checkNotNull(recyclerView) { "not attached to a RecyclerView" }.context

    /** Holds the view set with setEmptyView; shown as the only item while data is empty. */
    var emptyLayout: FrameLayout? = null
        private set

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null
    private val childClickViewIds = LinkedHashSet<Int>()
    private var diffCallback: DiffUtil.ItemCallback<T>? = null

    protected abstract fun convert(holder: VH, item: T)

    protected open fun convert(holder: VH, item: T, payloads: List<Any>) {}

    protected open fun onItemViewHolderCreated(viewHolder: VH, viewType: Int) {}

    protected open fun getDefItemViewType(position: Int): Int = super.getItemViewType(position)

    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH {
        return createBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))
    }

    private fun hasEmptyView(): Boolean = (emptyLayout?.childCount ?: 0) > 0 && data.isEmpty()

    override fun getItemCount(): Int =
        if (hasEmptyView()) 1 else data.size + if (loadMore?.hasLoadMoreView() == true) 1 else 0

    override fun getItemViewType(position: Int): Int = when {
        hasEmptyView() -> EMPTY_VIEW
        position == data.size -> LOAD_MORE_VIEW
        else -> getDefItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (viewType == EMPTY_VIEW) {
            val layout = emptyLayout!!
            (layout.parent as? ViewGroup)?.removeView(layout)
            return createBaseViewHolder(layout)
        }
        if (viewType == LOAD_MORE_VIEW) return createBaseViewHolder(loadMoreModule.loadMoreView.getRootView(parent))
        val holder = onCreateDefViewHolder(parent, viewType)
        bindViewClickListener(holder)
        onItemViewHolderCreated(holder, viewType)
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType == EMPTY_VIEW) return
        loadMore?.autoLoadMore(position, recyclerView)
        if (holder.itemViewType == LOAD_MORE_VIEW) return loadMoreModule.bind(holder)
        convert(holder, data[position])
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        if (holder.itemViewType == EMPTY_VIEW) return
        if (holder.itemViewType == LOAD_MORE_VIEW) return onBindViewHolder(holder, position)
        convert(holder, data[position], payloads)
    }

    /**
     * Unlike the library, no span size lookup is installed for a GridLayoutManager, and no full
     * span is set for a StaggeredGridLayoutManager, so the empty view and the load-more footer
     * take one cell rather than a whole row.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private fun bindViewClickListener(holder: VH) {
        onItemClickListener?.let {
            holder.itemView.setOnClickListener { v ->
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) it.onItemClick(this, v, position)
            }
        }
        onItemLongClickListener?.let {
            holder.itemView.setOnLongClickListener { v ->
                val position = holder.bindingAdapterPosition
                position != RecyclerView.NO_POSITION && it.onItemLongClick(this, v, position)
            }
        }
        onItemChildClickListener?.let {
            for (id in childClickViewIds) {
                holder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                    val position = holder.bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) it.onItemChildClick(this, v, position)
                }
            }
        }
    }

    /** Creates VH for view: the holder class named by the subclass's type argument, else BaseViewHolder. */
    @Suppress("UNCHECKED_CAST")
    protected open fun createBaseViewHolder(view: View): VH {
        var type: Class<*>? = javaClass
        var holderClass: Class<*>? = null
        while (type != null && holderClass == null) {
            val generic = type.genericSuperclass
            if (generic is ParameterizedType) {
                holderClass = generic.actualTypeArguments.mapNotNull { it as? Class<*> }
                    .firstOrNull { BaseViewHolder::class.java.isAssignableFrom(it) }
            }
            type = type.superclass
        }
        if (holderClass == null || holderClass == BaseViewHolder::class.java) {
            return BaseViewHolder(view) as VH
        }
        return try {
            if (holderClass.isMemberClass && !Modifier.isStatic(holderClass.modifiers)) {
                val outer = holderClass.enclosingClass
                holderClass.getDeclaredConstructor(outer, View::class.java)
                    .apply { isAccessible = true }.newInstance(this, view) as VH
            } else {
                holderClass.getDeclaredConstructor(View::class.java)
                    .apply { isAccessible = true }.newInstance(view) as VH
            }
        } catch (e: ReflectiveOperationException) {
            BaseViewHolder(view) as VH
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        onItemLongClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    /** The child views whose clicks go to the OnItemChildClickListener. */
    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        viewIds.forEach { childClickViewIds.add(it) }
    }

    fun setEmptyView(emptyView: View) {
        val layout = emptyLayout ?: FrameLayout(emptyView.context).also { emptyLayout = it }
        val params = emptyView.layoutParams
        layout.layoutParams = RecyclerView.LayoutParams(
            params?.width ?: ViewGroup.LayoutParams.MATCH_PARENT,
            params?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        )
        layout.removeAllViews()
        (emptyView.parent as? ViewGroup)?.removeView(emptyView)
        layout.addView(emptyView)
        notifyDataSetChanged()
    }

    /** Uses list itself as the data. */
    open fun setNewInstance(list: MutableList<T>?) {
        if (list === data) return
        // Unlike the library, this resets neither the load-more footer nor lastAnimatedPosition,
        // so an End or Fail footer from the old list keeps its status, and positions already
        // animated are not animated again.
        data = list ?: arrayListOf()
        notifyDataSetChanged()
    }

    /** Copies list into the data. */
    open fun setList(list: Collection<T>?) {
        loadMore?.reset()
        if (list !== data) {
            data.clear()
            if (!list.isNullOrEmpty()) data.addAll(list)
        } else {
            val copy = ArrayList(list)
            data.clear()
            data.addAll(copy)
        }
        // Unlike the library, lastAnimatedPosition is not reset here: with isAnimationFirstOnly,
        // once positions 0 to 9 have been animated, rows 0 to 9 of the new list appear without
        // animation.
        notifyDataSetChanged()
    }

    fun setDiffCallback(diffCallback: DiffUtil.ItemCallback<T>) {
        this.diffCallback = diffCallback
    }

    /** Replaces the data with list, notifying only the changes the diff callback finds. */
    open fun setDiffNewData(list: MutableList<T>?) {
        if (hasEmptyView()) {
            setNewInstance(list)
            return
        }
        val callback = diffCallback ?: throw IllegalStateException("Please use setDiffCallback() first!")
        val oldList = data
        val newList = list ?: arrayListOf()
        // The diff is computed here on the calling thread before data is swapped, unlike the
        // library, which computes it off the main thread and swaps the list once the diff is done.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size
            override fun getNewListSize() = newList.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callback.areItemsTheSame(oldList[oldItemPosition]!!, newList[newItemPosition]!!)
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callback.areContentsTheSame(oldList[oldItemPosition]!!, newList[newItemPosition]!!)
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int) =
                callback.getChangePayload(oldList[oldItemPosition]!!, newList[newItemPosition]!!)
        })
        data = newList
        result.dispatchUpdatesTo(this)
    }

    private val loadMore: BaseLoadMoreModule? = if (this is LoadMoreModule) BaseLoadMoreModule(this) else null

    /** The load-more footer of an adapter that implements LoadMoreModule. */
    val loadMoreModule: BaseLoadMoreModule
        get() = checkNotNull(loadMore) { "Please implement the LoadMoreModule interface first!" }

    /** Animates rows as they are shown; with isAnimationFirstOnly only the first time each position shows. */
    var animationEnable = false
    var isAnimationFirstOnly = true
    var adapterAnimation: com.chad.library.adapter.base.animation.BaseAnimation? = null
    private var lastAnimatedPosition = -1

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // With no adapterAnimation set, nothing animates, unlike the library, which falls back to
        // AlphaInAnimation when animationEnable is on.
        val animation = adapterAnimation ?: return
        if (!animationEnable || holder.itemViewType == EMPTY_VIEW || holder.itemViewType == LOAD_MORE_VIEW) return
        if (isAnimationFirstOnly && holder.layoutPosition <= lastAnimatedPosition) return
        animation.animators(holder.itemView).forEach { it.start() }
        lastAnimatedPosition = holder.layoutPosition
    }

    /** Appends newData at the end of the list. */
    open fun addData(newData: Collection<T>) {
        data.addAll(newData)
        // Unlike the library, which refreshes the whole list when the list was empty before the
        // add, this only notifies the inserted range.
        notifyItemRangeInserted(data.size - newData.size, newData.size)
    }
}
