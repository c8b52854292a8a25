/*
 * Sets up a light-themed feedback dialog with a centered message and two buttons, passing each
 * button's DialogFragment to DialogCallbacks. Cancel dismisses the dialog, then calls onCancel. OK
 * copies the feedback email string to the clipboard, shows a confirmation toast and calls onSure,
 * but does not dismiss the dialog.
 */
package app.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.hjq.toast.ToastUtils

class FeedbackDialogAction(private val callbacks: DialogCallbacks) :
    (MaterialAlertDialog) -> Unit {

    override fun invoke(dialog: MaterialAlertDialog) {
        dialog.isLightTheme = true
        dialog.setTitle(R.string.dialog_feedback_title)
        dialog.setMessage(R.string.dialog_feedback_msg, Gravity.CENTER)
        dialog.setNegativeButton(R.string.dialog_feedback_cancel) { _, dialogFragment ->
            dialog.dismiss()
            callbacks.onCancel(dialogFragment)
        }
        dialog.setPositiveButton(R.string.dialog_feedback_ok) { _, dialogFragment ->
            dialog.activity?.let { activity ->
                val clipboardService =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = activity.getString(R.string.feedback_email)
                val clip = ClipData.newPlainText(null, clipData)
                clipboardService.setPrimaryClip(clip)
            }
            showCopySuccessToast()
            callbacks.onSure(dialogFragment)
        }
    }

    private fun showCopySuccessToast() {
        val resId = R.string.feedback_email_copied
        ToastUtils.checkToastState()
        try {
            ToastUtils.checkToastState()
            // The text is resolved through the resources of the current toast view's context,
            // because no Context is held here.
            ToastUtils.show(ToastUtils.toast.view.context.resources.getText(resId))
        } catch (e: Resources.NotFoundException) {
            // Fall back to the raw resource id when the text cannot be resolved
            ToastUtils.show(resId.toString())
        }
    }
}
