/*
 * Consumes clicks without acting, so they do not reach a clickable parent.
 */
package com.dormelia.salad.core.dialog

import android.view.View

/**
 * 空操作监听器
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // 不做任何事，仅用于拦截点击事件
    }
}
