/*
 * Turns payment results into feedback on the subscribe screen: success and failure each show a
 * toast, and cancel hands the activity to SubscribeActivity.finishAfterPay.
 */
package app.subscribe

import android.content.res.Resources
import app.pay.PayOutcome
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import com.hjq.toast.ToastUtils

class PayResultListener(private val subscribeActivity: SubscribeActivity) : app.pay.PayResultListener {
	override fun onSuccess(result: PayOutcome) {
		val msgId = R.string.sub_pay_failed
		ToastUtils.checkToastState()
		// The text is looked up through the toast view's context; if the resource is missing, the
		// numeric resource id is shown as the text instead.
		try {
			ToastUtils.checkToastState()
			ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(msgId))
		} catch (e: Resources.NotFoundException) {
			ToastUtils.show(msgId.toString())
		}
	}

	override fun onFailure(result: PayOutcome) {
		val msgId = R.string.sub_pay_cancel
		ToastUtils.checkToastState()
		try {
			ToastUtils.checkToastState()
			ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(msgId))
		} catch (e: Resources.NotFoundException) {
			ToastUtils.show(msgId.toString())
		}
	}

	override fun onCancel(result: PayOutcome) {
		SubscribeActivity.finishAfterPay(subscribeActivity)
	}
}
