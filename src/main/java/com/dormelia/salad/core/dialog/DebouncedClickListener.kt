/*
 * Ignores clicks on a view that arrive within 500 ms of the last accepted one, keeping that time
 * in the view's own tag. An accepted click reports a home_update click and passes the update
 * dialog and its package name to MarketUtils.openMarket.
 */
package com.dormelia.salad.core.dialog

import android.view.View
import app.common.MarketUtils
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.R
import com.google.android.material.imageview.ShapeableImageView

/**
 * 每次点击后的一定时间内 都会忽略新的点击。
 */
class DebouncedClickListener(mDuration: Long, private val mDialog: UpdateDialog) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()

        // A missing tag counts as a first click. For example, after a click is accepted at 1000
        // ms, one at 1400 is dropped and one at 1600 passes.
        if (lastClickTime == null || currentTime - lastClickTime > 500) {
            v.setTag(R.id.last_click_time, currentTime)
            val ivUpdate = v as ShapeableImageView

            AdvanceStatistic.reportElementMap(
                hashMapOf(
                    "element_id" to "home_update",
                    "page" to "home_page",
                    "action" to "click"
                )
            )
            MarketUtils.openMarket(mDialog, mDialog.packageName)
        }
    }
}
