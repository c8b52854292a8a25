/*
 * Shows a full-screen, undimmed dialog listing feedbackItems as FeedbackItemView rows under a
 * title and close button. Callers set title, feedbackItems and both callbacks before the view is
 * set up, because setupContent reads them once. Picking a row calls itemSelectListener with its
 * index and item, then dismisses. Tapping the background or the close button, or a system cancel,
 * calls onCancelCallback. Each dismiss call slides the view out and runs the real dismiss after
 * animDuration.
 */
package com.dormelia.salad.core.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import app.ui.dialog.FeedbackItem
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.common.ui.ext.dp

class FeedbackDialog : CoreDialogFragment(){

    override fun getLayoutResId() = R.layout.dialog_feedback

    var onCancelCallback: () -> Unit = {}

    var itemSelectListener: (index: Int, item: FeedbackItem) -> Unit = { index, item -> }

    var feedbackItems: List<FeedbackItem> = emptyList()

    var title: String = ""

    override fun getDimAmount(): Float {
        return 0f
    }

    override fun getTheme(): Int {
        return R.style.SaladFullScreen
    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        isCancelable = true
        // A tap on the root view counts as a cancel: it dismisses first, then tells the caller.
        view.safeClick { v ->
            dismiss()
            onCancelCallback()
        }
        // Adds one row per item, so an empty list leaves the container with no rows.
        feedbackItems.forEachIndexed { index, item ->
            FeedbackItemView(requireContext()).apply {
                setTitle(item.title)
                // the item's inner views pick the item too
                children.forEach { child ->
                    child.safeClick {
                        itemSelectListener(index, item)
                        dismiss()
                    }
                }
                safeClick {
                    itemSelectListener(index,item)
                    dismiss()
                }
                requireView().findViewById<LinearLayout>(R.id.feedbackContainer).addView(this)

                // Spacers go only between rows, so three items give two 24dp gaps.
                if (index != feedbackItems.lastIndex) {
                    requireView().findViewById<LinearLayout>(R.id.feedbackContainer).addView(Space(requireContext()).apply {
                        layoutParams = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 24.dp
                        )
                    })
                }
            }
        }


        requireView().findViewById<TextView>(R.id.tvFeedbackTitle)!!.text = title
        requireView().findViewById<ImageButton>(R.id.btnCloseFeedback)!!.safeClick {
            dismiss()
            onCancelCallback()
        }

        // Posting lets the container be laid out before it slides in, and the view is looked up
        // again because the fragment may have lost it by then.
        requireView().findViewById<ConstraintLayout?>(R.id.container)?.post {
            this@FeedbackDialog.view?.findViewById<ConstraintLayout?>(R.id.container)?.let { slideInTop(it) }
        }
    }

    /**
     * Back press or an outside touch lands here because isCancelable is true, and it reports the
     * same callback as the close button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelCallback()
    }
    /**
     * The real dismiss is deferred until the slide-out animation has had animDuration to play.
     */
    override fun dismiss() {
        view?.let { slideOutTop(it) }
        view?.postDelayed({
            super.dismiss()
        }, animDuration)
    }
}
