/*
 * Entry point for Play billing: the companion forwards to one shared PayManager, the init methods
 * register product ids with PaymentManager, and pay turns a SaladPayBean into a PayInfo and starts
 * billing. Initialisation passes the same id list twice and wraps a newly built SaladPayBean in
 * InitCommParams, so the common params come from that bean's defaults. Results arrive
 * asynchronously through a PaymentListener that rewraps each PayResult as a PayOutcome for the
 * caller's PayResultListener, and start and finish events are dropped.
 */
package app.pay

import android.app.Activity
import android.content.Context
import app.pay.flow.PaymentListener
import app.pay.flow.PaymentManager
import app.pay.flow.model.PayInfo
import app.pay.flow.model.PayResult
import com.dormelia.salad.core.pay.SaladPayBean

class PayManager {

    companion object {

        /**
         * Single shared instance that the companion helpers delegate to.
         */
        val instance = PayManager()

        fun initGooglePay(productId: String, context: Context, callback: (() -> Unit)?) = instance.initGooglePay(productId, context, callback)

        fun pay(payBean: SaladPayBean, act: Activity, callback: PayResultListener) = instance.pay(payBean, act, callback)

        /** Sets up Play billing for all of [productIds]. */
        fun initBilling(productIds: List<String>, context: Context, callback: (() -> Unit)?) {
            // Each ArrayList(productIds) is a separate copy, so later changes to the caller's list
            // do not reach the manager, and an empty list is passed on unchecked.
            PaymentManager.getInstance().initGoolgePayWay(context, ArrayList(productIds), ArrayList(productIds), InitCommParams(SaladPayBean()), object : PaymentManager.PermissionCallback {
                override fun onInit() {
                    // A null callback means initialisation finishes with no notice to the caller.
                    callback?.invoke()
                }
            })
        }
    }

    fun initGooglePay(productId: String, context: Context, callback: (() -> Unit)?) {
        // A fresh bean on every call, and its commParam backs InitCommParams.
        val bean = SaladPayBean()
        PaymentManager.getInstance().apply {
            // Same as initBilling, but for a single id wrapped in one-element lists.
            initGoolgePayWay(context, arrayListOf(productId), arrayListOf(productId), InitCommParams(bean), object : PaymentManager.PermissionCallback {
                override fun onInit() {
                    callback?.invoke()
                }
            })
        }

    }

    fun pay(payBean: SaladPayBean, act: Activity, callback: PayResultListener) {
        // Fields are read from the bean positionally at call time, so later changes to payBean do
        // not affect this purchase.
        val config = PayInfo(payBean.userId, payBean.token, payBean.purchaseTag, payBean.productId, payBean.eid, payBean.productId, payBean.isSubscribe)
        PaymentManager.getInstance()
                .apply {
                    // The billing flow is launched against act, and the listener below is the only
                    // path that results take back to callback.
                    startGoogleBilling(act, config, object : PaymentListener {

                        // Start and finish carry no result, so nothing is forwarded to callback.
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
                    })
                }
    }


}
