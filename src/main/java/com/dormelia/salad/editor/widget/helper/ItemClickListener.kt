/*
 * Routes the list library's item click to the CoreAdapter's own itemClickListener lambda, passing
 * the clicked view, its position and the item at that position.
 */
package com.dormelia.salad.editor.widget.helper

import android.view.View
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener

class ItemClickListener (private val coreAdapter: CoreAdapter<*>): OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        (coreAdapter as CoreAdapter<Any?>).itemClickListener?.invoke(view, position, coreAdapter.data[position])
    }
}
