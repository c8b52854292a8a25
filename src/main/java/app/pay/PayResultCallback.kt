/*
 * Adapts PaymentListener events into PayOutcome objects that carry each PayResult's status and
 * message, and hands them to the wrapped PayResultListener. Start and finish events carry no
 * result and are ignored.
 */
package app.pay

import app.pay.flow.PaymentListener
import app.pay.flow.model.PayResult

/**
 * 支付的接口回调转发一下
 */
class PayResultCallback(val callback: PayResultListener) : PaymentListener {

    override fun onStart() {

    }

    override fun onFailure(payResult: PayResult) {
        callback.onSuccess(PayOutcome(payResult.status, payResult.message))
    }

    override fun onSuccess(payResult: PayResult) {
        callback.onCancel(PayOutcome(payResult.status, payResult.message))
    }

    override fun onCancel(payResult: PayResult) {
        callback.onFailure(PayOutcome(payResult.status, payResult.message))
    }

    override fun onFinish() {

    }

}
