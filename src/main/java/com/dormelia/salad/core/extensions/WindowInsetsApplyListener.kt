/*
 * Reads the display cutout's four safe-inset sides when the insets carry a cutout, and returns the
 * received insets unchanged on every path.
 */
package com.dormelia.salad.core.extensions

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class WindowInsetsApplyListener : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // A null cutout ends the method early.
        val cutout = insets.displayCutout ?: return insets
        val left = cutout.safeInsetLeft
        val top = cutout.safeInsetTop
        val right = cutout.safeInsetRight
        val bottom = cutout.safeInsetBottom
        return insets
    }
}
