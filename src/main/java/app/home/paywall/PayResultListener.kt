/*
 * Maps purchase outcomes to paywall behaviour. Success and failure each show a toast and dismiss
 * the dialog, while cancel leaves the dialog open and refreshes it through
 * PayWallDialog.refreshOnResult.
 */
package app.home.paywall

import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import app.pay.PayOutcome
import com.dormelia.salad.home.R
import com.dormelia.salad.home.dialog.PayWallDialog
import com.hjq.toast.ToastUtils

class PayResultListener(
    private val dialog: PayWallDialog,
    activity: FragmentActivity
) : app.pay.PayResultListener {

    override fun onSuccess(result: PayOutcome) {
        showToastSafely(R.string.sub_pay_failed)
        dialog.dismiss()
    }

    override fun onFailure(result: PayOutcome) {
        showToastSafely(R.string.sub_pay_cancel)
        dialog.dismiss()
    }

    override fun onCancel(result: PayOutcome) {
        PayWallDialog.refreshOnResult(dialog)
    }
}

/** Shows the text of [resId]; if it can't be resolved, the id itself is shown. */
internal fun showToastSafely(resId: Int) {
    ToastUtils.checkToastState()
    try {
        ToastUtils.checkToastState()
        // The text is resolved with the resources of the context behind ToastUtils' current toast
        // view, so that view must be non-null.
        ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(resId))
    } catch (e: Resources.NotFoundException) {
        ToastUtils.show(resId.toString())
    }
}
