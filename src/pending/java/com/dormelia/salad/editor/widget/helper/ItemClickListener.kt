package com.dormelia.salad.editor.widget.helper

import android.view.View
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import e.b.a.a.a.o.a_2

class ItemClickListener (private val coreAdapter: CoreAdapter): a_2 {
    override fun a(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        // The position indexes the adapter's items directly, so it must be within range when the
        // click arrives.
        coreAdapter.itemClickListener?.invoke(view,position,coreAdapter.items[position])
    }
}
