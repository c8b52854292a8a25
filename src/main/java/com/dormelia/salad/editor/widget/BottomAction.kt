/*
 * Inflates the bar's layout into itself; the two methods attach the caller's cancel and confirm
 * actions.
 */
package com.dormelia.salad.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dormelia.salad.editor.R

/**
 * The bottom bar of an edit state: cancel on one side, confirm on the other.
 */
class BottomAction @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        // attachToRoot is true, so the inflated children become children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.editor_widget_bottom_action, this, true)
    }

    /**
     * Each call replaces the listener set by the previous one, so only the last action runs.
     */
    fun onClickCancel(action: () -> Unit) {
        findViewById<View>(R.id.btnBottomCancel)!!.setOnClickListener { action() }
    }

    fun onClickSure(action: () -> Unit) {
        findViewById<View>(R.id.btnBottomSure)!!.setOnClickListener { action() }
    }
}
