/*
 * Wraps a no-argument lambda as a View.OnClickListener and ignores the clicked view.
 */
package com.dormelia.salad.core.widgets

import android.view.View

class ErrorViewClickListener(private val onItemClick: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        onItemClick()
    }
}
