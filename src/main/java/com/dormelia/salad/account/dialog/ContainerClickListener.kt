/*
 * Consumes clicks on the login dialog's containers without acting on them; id 0 expects a
 * FrameLayout, id 1 a ConstraintLayout, and any other id throws NullPointerException.
 */
package com.dormelia.salad.account.dialog

import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

class ContainerClickListener(private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> (v as FrameLayout)
            1 -> (v as ConstraintLayout)
            else -> throw NullPointerException()
        }

    }
}
