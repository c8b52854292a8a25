/*
 * Forwards long presses from the list library to the CoreAdapter's itemLongClickListener, passing
 * the view, its position and the item at that position.
 */
package com.dormelia.salad.editor.widget.helper

import android.view.View
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener

class ItemLongClickListener<M>(private val coreAdapter: CoreAdapter<M>) : OnItemLongClickListener {
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ): Boolean {
        coreAdapter.itemLongClickListener?.invoke(view,position,coreAdapter.items[position])
        // Always reports the long press as handled, even when no lambda is set.
        return true
    }
}
