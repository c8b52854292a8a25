package app.subscribe

import android.content.res.Resources
import app.pay.PayOutcome
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import e.m.b.b.p0

class PayResultListener(private val subscribeActivity: SubscribeActivity) : app.net.pay.PayResultListener {
	override fun onSuccess(result: PayOutcome) {
		// onSuccess shows the pay-failed text, and onFailure shows the pay-cancel text.
		val msgId = R.string.sub_pay_failed
		p0.Q()
		try {
			p0.Q()
			p0.u0(p0.c_3.view.context.resources.getText(msgId))
		} catch (e: Resources.NotFoundException) {
			p0.u0(msgId.toString())
		}
	}

	override fun onFailure(result: PayOutcome) {
		val msgId = R.string.sub_pay_cancel
		p0.Q()
		try {
			p0.Q()
			p0.u0(p0.c_3.view.context.resources.getText(msgId))
		} catch (e: Resources.NotFoundException) {
			p0.u0(msgId.toString())
		}
	}

	override fun onCancel(result: PayOutcome) {
		// Only the cancel outcome closes the screen.
		SubscribeActivity.finishAfterPay(subscribeActivity)
	}
}
