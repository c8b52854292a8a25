/*
 * Shows a dialog fragment with a title, a message and cancel and confirm buttons. The caller sets
 * the text fields and callbacks before the view is created, and initView copies them into the
 * layout. Taps on the outer view cancel and dismiss the dialog.
 */
package com.dormelia.salad.core.dialog

import android.os.Bundle
import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.CoreDialogFragment
import common.core.android.util.DisplayUtil
import kotlinx.android.synthetic.main.core_dialog_comm.*

/**
 * Replaced by MaterialAlertDialog
 */
@Deprecated(
    "Replaced by MaterialAlertDialog",
    ReplaceWith("MaterialAlertDialog", "com.dormelia.salad.core.arch.MaterialAlertDialog")
)
open class CommDialog : CoreDialogFragment() {
    override fun getLayoutId(): Int = R.layout.core_dialog_comm

    // These texts are read only in initView, so they must be set before the view is created; later
    // changes do not update what is shown.
    var title: String = ""
    var message: String = ""

    var cancelText = ""
    var sureText = ""

    // Each callback receives this dialog, and both default to doing nothing; the button handlers
    // do not dismiss, so a callback that should close the dialog must call dismiss itself.
    var onCancelCallback: (CommDialog) -> Unit = { _ -> }
    var onSureCallback: (CommDialog) -> Unit = { _ -> }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Tapping outside the content cancels the dialog; repeated taps within 500 ms are ignored
        view.setOnClickListener { v ->
            val lastClickTime = v.getTag(R.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            // For example, taps at 1000 ms and 1400 ms: the second is dropped because 400 is not
            // over 500, while a tap at 1501 ms passes.
            if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                v.setTag(R.id.last_click_time, currentTime)
                // When the dialog is not cancelable, an outside tap still records its time but
                // neither calls onCancelCallback nor dismisses.
                if (isCancelable) {
                    onCancelCallback(this)
                    dismiss()
                }
            }
        }
        // Consume clicks on the content so they don't reach the outer view
        container.setOnClickListener { }

        tvCommTitle.text = title
        tvCommMsg.text = message
        btnCancel.text = cancelText
        btnCancel.setOnClickListener { onCancelCallback(this) }
        btnSure.text = sureText
        btnSure.setOnClickListener { onSureCallback(this) }

        // With an empty title the title view is hidden; otherwise the two spacers get fixed
        // heights of 18 dp and 16 dp, converted to pixels.
        if (title.isEmpty()) {
            tvCommTitle.run {
                if (visibility != View.GONE) {
                    visibility = View.GONE
                }
            }
        } else {
            spaceTop.run {
                // Reassigning layoutParams after changing its height makes the view request a new
                // layout.
                layoutParams = layoutParams.apply {
                    height = DisplayUtil.dpToPx(18)
                }
            }

            space.run {
                layoutParams = layoutParams.apply {
                    height = DisplayUtil.dpToPx(16)
                }
            }
        }
    }

    // DialogFragment applies this style resource when it creates the dialog.
    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
