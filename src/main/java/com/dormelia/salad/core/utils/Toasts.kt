/*
 * Two Context extensions show a Toast of LENGTH_SHORT, one from a CharSequence and one from a
 * string resource id.
 */
package com.dormelia.salad.core.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Shows a short toast. */
fun Context.toast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.toast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}
