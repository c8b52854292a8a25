/*
 * View and context helpers: dp-to-pixel conversion with the system display metrics, a network
 * check, and partial margin updates.
 */
package com.common.ui.ext

import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams

/** dp to px with the system display metrics. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * No rounding here, unlike the Int form, which adds 0.5 and truncates: 3 at density 2.625 gives 8.
 */
val Float.dp: Float get() = this * Resources.getSystem().displayMetrics.density

/** Whether a network connection is up. */
@Suppress("DEPRECATION")
val Context.isNetConnected: Boolean
    get() {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when the service is missing or no network is active.
        return manager?.activeNetworkInfo?.isConnected == true
    }

/** Sets the given margins (px) on a view inside a ViewGroup; null keeps the current one. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    updateLayoutParams<ViewGroup.MarginLayoutParams> {
        // The layout params must be MarginLayoutParams, or the cast fails.
        setMargins(left ?: leftMargin, top ?: topMargin, right ?: rightMargin, bottom ?: bottomMargin)
    }
}
