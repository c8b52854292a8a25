/*
 * Reports a feedback choice as abnormal output, using "block" for position 0 and "Slow" for any
 * other, then shows a success toast.
 */
package app.editor.export

import android.content.res.Resources
import app.ui.toast.core.ToastUtils
import app.ui.dialog.FeedbackItem
import com.dormelia.salad.editor.R

object FeedbackSuccessToast : (Int, FeedbackItem) -> Unit {
    override fun invoke(position: Int, item: FeedbackItem) {
        ReportAbnormalOutput(if (position == 0) "block" else "Slow")

        val messageId = R.string.feedback_success
        ToastUtils.init()
        try {
            ToastUtils.init()
            ToastUtils.show(ToastUtils.toast.view.context.resources.getText(messageId))
        } catch (ignored: Resources.NotFoundException) {
            ToastUtils.show(messageId.toString())
        }
    }
}
