/*
 * Debounced listener for one resolution item. An accepted click passes the item's map key and the
 * clicked view to updateSelection.
 */
package com.dormelia.salad.core.dialog

import android.view.View
import com.dormelia.salad.core.R

/**
 * 分辨率选项的防抖点击监听器
 *
 * 通过 View Tag 记录上次点击时间
 */
class ResolutionItemClickListener(
    private val debounceMillis: Long = 500L,
    private val entry: Map.Entry<Int, ResolutionDialog.ItemStr>,
    private val dialog: ResolutionDialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long

        // Uses the same per-view tag timer as the dismiss listeners, so a repeat click within
        // debounceMillis changes nothing.
        if (lastClickTime == null || currentTime - lastClickTime > debounceMillis) {
            view.setTag(R.id.last_click_time, currentTime)

            dialog.updateSelection(entry.key, view)
        }
    }
}
