/*
 * Wraps BRVAH's BaseQuickAdapter so screens bind rows and react to taps through Kotlin lambdas
 * instead of subclassing. convert hands each row and its holder to convertListener. The click
 * properties register BRVAH listeners as soon as they are assigned. setNewInstance adds an
 * empty-state view described by EmptyViewConfig when the new list is empty, and submitList updates
 * rows through BRVAH's diff path.
 */
package com.dormelia.salad.core.arch.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import app.common.AppContextHolder
import com.dormelia.salad.core.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener

class CoreAdapter<M>(@LayoutRes layoutResId: Int, @LayoutRes val emptyLayoutId: Int = R.layout.empty_data_default) : BaseQuickAdapter<M, CoreAdapter.DefaultViewHolder>(layoutResId) {
    /**
     * A layout id of zero or below leaves emptyConfig null, which turns the empty view off even
     * while emptyEnabled is true.
     */
    val emptyConfig = if (emptyLayoutId > 0) EmptyViewConfig(emptyLayoutId) else null
    var emptyEnabled = true

    var itemClickListener: ((v: View, pos: Int, item: M) -> Unit)? = null
    var itemLongClickListener: ((v: View, pos: Int, item: M) -> Unit)? = null
    var childClickListener: ((v: View, pos: Int, item: M) -> Unit)? = null
        set(value) {
            field = value
            // A new BRVAH listener is registered on every assignment. It reads childClickListener
            // at tap time, so assigning null keeps a listener that does nothing.
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    childClickListener?.invoke(view, position, data[position])
                }
            })
        }
    var convertListener: ((item: M, h: DefaultViewHolder) -> Unit)? = null

    override fun onItemViewHolderCreated(viewHolder: DefaultViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
    }

    override fun onViewAttachedToWindow(holder: DefaultViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun convert(holder: DefaultViewHolder, item: M) {
        convertListener?.invoke(item, holder)
    }

    /**
     * Payload updates never call convertListener, so only the full convert above binds a row.
     */
    override fun convert(holder: DefaultViewHolder, item: M, payloads: List<Any>) {
    }

    override fun setNewInstance(list: MutableList<M>?) {
        super.setNewInstance(list)
        // The empty view is built once, the first time the list turns out empty.
        if (emptyEnabled && data.isEmpty() && emptyLayout == null) {
            // Set text and icon on emptyConfig before the first empty list arrives, because the
            // view is built once and later changes to them are not applied.
            emptyConfig?.let { config ->
                val context = AppContextHolder.appContext
                // Passing recyclerView as parent with attachToRoot false gives the root layout
                // params sized for the list without adding it yet.
                val view = LayoutInflater.from(context).inflate(config.layoutId, recyclerView, false)
                    .apply {
                        config.emptyView = this
                        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        findViewById<ImageView>(R.id.emptyImage)?.let { emptyView ->
                            config.icon?.let { emptyView.setImageResource(it) }
                        }
                        findViewById<TextView>(R.id.emptyText)?.let { emptyView ->
                            config.text?.let { emptyView.text = it }
                        }
                    }
                setEmptyView(view)
            }
        }
    }

    class EmptyViewConfig(@LayoutRes val layoutId: Int) {
        var emptyView: View? = null
        var text: CharSequence? = null
        @DrawableRes
        var icon: Int? = null
    }

    /** The items shown, as BRVAH keeps them. */
    val items: List<M> get() = data

    /** Registers the long-click helper with BRVAH, which then reports long presses on rows. */
    var itemLongClickHelper: OnItemLongClickListener? = null
        set(value) {
            field = value
            setOnItemLongClickListener(value)
        }

    /**
     * The property childClickListener already generates setChildClickListener(Function3), so this
     * method needs another JVM name to compile.
     */
    @JvmName("childClickListenerOf")
    fun setChildClickListener(listener: (v: View, pos: Int, item: M) -> Unit) {
        childClickListener = listener
    }

    /** The child views whose taps go to childClickListener. */
    fun childViewIds(vararg ids: Int) = addChildClickViewIds(*ids)

    /**
     * toMutableList hands BRVAH a new list, so the caller's list is not kept as the adapter's
     * data.
     */
    fun submitList(list: List<M>) = setDiffNewData(list.toMutableList())

    class DefaultViewHolder(itemView: View) : BaseViewHolder(itemView)
}
