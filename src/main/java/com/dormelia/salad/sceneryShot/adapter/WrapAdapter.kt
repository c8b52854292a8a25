/*
 * Base adapter that wraps each item view in a generic holder. Subclasses supply two hooks, one to
 * create the item view and one to bind it.
 */
package com.dormelia.salad.sceneryShot.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class WrapAdapter<V : View> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class DefaultViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)

    /**
     * The cast succeeds only for holders created by onCreateViewHolder below; any other holder
     * throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder as DefaultViewHolder<V>).let {
            bindItemView(it.view, holder, position)
        }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder = DefaultViewHolder(createItemView(parent, viewType))

    /**
     * Payloads are ignored, so every partial update becomes a full bindItemView call.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
    ) = (holder as DefaultViewHolder<V>).let {
        bindItemView(it.view, holder, position)
    }


    abstract fun createItemView(parent: ViewGroup, viewType: Int): V
    abstract fun bindItemView(view: V, holder: DefaultViewHolder<V>, position: Int)
}
