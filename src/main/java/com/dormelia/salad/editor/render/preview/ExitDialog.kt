/*
 * Shows a full-screen exit confirmation with separate click handling for the backdrop, the cancel
 * area and the confirm text. A backdrop tap dismisses after a 500 ms debounce. The sure container
 * swallows taps so they do not fall through to the backdrop. Cancel dismisses at once, and the
 * confirm text dismisses and then runs onSureClick.
 */
package com.dormelia.salad.editor.render.preview

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.editor.R

class ExitDialog : CoreDialogFragment() {
    private val layoutRes: Int = R.layout.editor_dialog_exit
    /**
     * The host assigns this before the user confirms; it runs after dismiss has been requested.
     */
    var onSureClick: () -> Unit = {}

    override fun getLayoutResId(): Int = layoutRes

    override fun getTheme(): Int = R.style.SaladFullScreen

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener(DebouncedDismissClickListener(500L, this))
        view.findViewById<View>(R.id.sureContainer).setOnClickListener(NoOpClickListener)
        view.findViewById<View>(R.id.cancelContainer)
            .setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tvSureExit)
            .setOnClickListener(DebouncedSureClickListener(500L, this))
    }

    override fun onReleaseResources() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keeps the last accepted click time in the view's tag: a click at 1000 ms is taken, one at
     * 1300 ms is dropped, and one at 1600 ms passes because 600 exceeds 500.
     */
    private class DebouncedDismissClickListener(private val debounceMs: Long, private val dialog: ExitDialog) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val lastClick = view.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            if (lastClick == null || now - lastClick > debounceMs) {
                view.setTag(com.dormelia.salad.core.R.id.last_click_time, now)
                dialog.dismiss()
            }
        }
    }

    private class DebouncedSureClickListener(private val debounceMs: Long, private val dialog: ExitDialog) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val lastClick = view.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            if (lastClick == null || now - lastClick > debounceMs) {
                view.setTag(com.dormelia.salad.core.R.id.last_click_time, now)
                dialog.dismiss()
                dialog.onSureClick()
            }
        }
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {}
    }
}
