/*
 * Offers a product for purchase through two payment channels and reports the outcome through two
 * caller callbacks. onViewReady gives each channel button its own listener. Each listener drops
 * repeat taps within 500 ms and fails early if the payment app is missing. Otherwise it builds the
 * payment data from the user info, the stored token and the product, starts the payment through
 * PaymentManager and hides the pay root. A PayResultForwarder wrapping a local listener is passed
 * to createOrder, and that listener routes results to three handlers. Every handler then dismisses
 * the dialog.
 */
package com.dormelia.salad.core.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.pay.PayOutcome
import app.pay.PayParamsHolder
import app.pay.PayParamsProvider
import app.pay.PayResultForwarder
import app.pay.PayResultListener
import app.net.api.ConfigManager
import app.common.AppInstalls
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.pay.SaladPayBean
import com.google.android.material.card.MaterialCardView
import com.hjq.toast.ToastUtils
import app.pay.flow.ActivityPaymentListener
import app.pay.flow.PaymentManager
import app.pay.flow.model.PayInfo

class PayDialog : CoreMaterialDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.sub_dialog_pay
    }

    override fun createContentView(): View {
        // Uses requireView, so it throws IllegalStateException if called before the fragment's
        // view exists.
        return requireView().findViewById<MaterialCardView>(R.id.cardContainer)
    }

    override fun releaseContent() {
    }

    /**
     * Must be set before a pay button is clicked. When it is null, the product id becomes the text
     * "null", because toString is called on a null value.
     */
    var product: ProductList.Product? = null

    /**
     * Only SuccessHandler reaches onSuccessCallback. FailHandler and CancelHandler both report
     * through onCancelCallback, so the caller cannot tell a failure from a cancel by the callback
     * alone.
     */
    var onSuccessCallback: (() -> Unit)? = null
    var onCancelCallback: (() -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // When the fragment is not attached to an activity, this returns before any listener is
        // set, and both buttons do nothing.
        val activity = activity ?: return
        isCancelable = true

        // Returning true for every event means the first touch the root view handles itself, one
        // that no child consumes, already dismisses the dialog.
        view.setOnTouchListener { _, _ ->
            dismiss()
            true
        }

        // Both listeners share these three handlers, so either channel ends in the same callbacks
        // and dismissal.
        val onSuccess = SuccessHandler(this)
        val onCancel = CancelHandler(this)
        val onFailure = FailHandler(this)
        requireView().findViewById<LinearLayout>(R.id.btnSubPayWx).setOnClickListener(
            WxPayClickListener(
                500,
                this,
                onFailure,
                activity,
                onSuccess,
                onCancel
            )
        )
        requireView().findViewById<LinearLayout>(R.id.btnSubPayAli).setOnClickListener(
            AliPayClickListener(
                500,
                this,
                onFailure,
                activity,
                onSuccess,
                onCancel
            )
        )
    }

    override fun onDestroyView() {
        // Clearing the callbacks means a result that arrives after the view is gone reaches
        // neither callback, though the handlers still call dismiss.
        onSuccessCallback = null
        onCancelCallback = null
        super.onDestroyView()
    }

    class SuccessHandler(private val dialog: PayDialog) : () -> Unit {
        override operator fun invoke() {
            dialog.onSuccessCallback?.invoke()
            dialog.dismiss()
        }
    }

    class FailHandler(private val dialog: PayDialog) {
        /**
         * The default message is resolved when the handler is called, and it becomes an empty
         * string when no context is attached.
         */
        operator fun invoke(
            message: String = dialog.context?.getString(R.string.sub_pay_failed) ?: ""
        ) {
            ToastUtils.show(message)
            dialog.onCancelCallback?.invoke()
            dialog.dismiss()
        }
    }

    class CancelHandler(private val dialog: PayDialog) {
        /**
         * Differs from FailHandler only in its default message.
         */
        operator fun invoke(
            message: String = dialog.context?.getString(R.string.sub_pay_cancel) ?: ""
        ) {
            ToastUtils.show(message)
            dialog.onCancelCallback?.invoke()
            dialog.dismiss()
        }
    }

    class WxPayClickListener(
        private val minIntervalMs: Long,
        private val dialog: PayDialog,
        private val failHandler: FailHandler,
        private val activity: FragmentActivity,
        private val successHandler: SuccessHandler,
        private val cancelHandler: CancelHandler
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // The last handled click time is stored in a view tag, so the debounce is per button.
            // With a 500 ms gap and clicks at 1000, 1400 and 1600 ms, the 1400 click is 400 ms
            // after the last handled one and is dropped. Because it does not update the tag, the
            // 1600 click is 600 ms after the last handled one and runs.
            val lastClickTime: Long? =
                v.getTag(R.id.last_click_time) as? Long
            val clickTime = System.currentTimeMillis()
            if (lastClickTime != null && clickTime - lastClickTime <= minIntervalMs) {
                return
            }
            v.setTag(R.id.last_click_time, clickTime)
            (v as LinearLayout)
            // When the app is missing, FailHandler gets the install message instead of its
            // default. The dialog closes without starting a payment.
            if (!AppInstalls.isWechatInstalled()) {
                failHandler(dialog.context?.getString(R.string.sub_pay_install) ?: "")
            } else {
                val userId = ConfigManager.getUserInfo()?.id ?: ""
                val token = SaladSpCache.userToken
                val productId = dialog.product?.productId.toString()
                val payData = SaladPayBean(userId, token, productId = productId)
                val resultListener = object : PayResultListener {
                    // PayResultForwarder hands a failure on as onSuccess, a cancel as onFailure
                    // and a success as onCancel.
                    override fun onSuccess(result: PayOutcome) {
                        // Called without an argument, so FailHandler shows its default failure
                        // text.
                        failHandler()
                    }

                    override fun onFailure(result: PayOutcome) {
                        cancelHandler()
                    }

                    override fun onCancel(result: PayOutcome) {
                        successHandler()
                    }
                }
                // pay receives the bean wrapped in a PayParamsHolder. The same fields are then
                // copied into PayInfo for createOrder.
                PaymentManager.getInstance().pay(
                    activity,
                    PayParamsHolder(payData),
                    PaymentManager.PayWay.WxPay
                )
                val payInfo = PayInfo(
                    payData.userId,
                    payData.token,
                    payData.purchaseTag,
                    payData.productId,
                    payData.eid,
                    payData.productId,
                    payData.isSubscribe
                )
                val manager = PaymentManager.getInstance()
                val relay = PayResultForwarder(resultListener)
                // prepare is called on the same manager instance right before createOrder. The
                // order listener carries the forwarder, which wraps resultListener.
                manager.prepare()
                    manager.createOrder(
                        activity,
                        PaymentManager.PayWay.WxPay,
                        payInfo.productId,
                        payInfo.userId,
                        payInfo.token,
                        payInfo.eid,
                        payInfo.purchaseTag,
                        ActivityPaymentListener(manager, activity, relay, payInfo)
                    )
                // Visibility is changed only when the pay root is not already GONE. The dialog
                // itself stays open until a handler dismisses it.
                dialog.view?.findViewById<FrameLayout>(R.id.payRoot)?.takeIf { v ->
                    v.visibility != View.GONE
                }?.also { v ->
                    v.visibility = View.GONE
                }
            }
        }
    }

    class AliPayClickListener(
        private val minIntervalMs: Long,
        private val dialog: PayDialog,
        private val failHandler: FailHandler,
        private val activity: FragmentActivity,
        private val successHandler: SuccessHandler,
        private val cancelHandler: CancelHandler
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val lastClickTime: Long? =
                v.getTag(R.id.last_click_time) as? Long
            val clickTime = System.currentTimeMillis()
            if (lastClickTime != null && clickTime - lastClickTime <= minIntervalMs) {
                return
            }
            v.setTag(R.id.last_click_time, clickTime)
            (v as LinearLayout)
            // Unlike the first listener, this check goes by package name through
            // AppInstalls.isInstalled.
            if (!AppInstalls.isInstalled("com.eg.android.AlipayGphone")) {
                failHandler(dialog.context?.getString(R.string.sub_pay_install) ?: "")
            } else {
                val userId = ConfigManager.getUserInfo()?.id ?: ""
                val token = SaladSpCache.userToken
                val productId = dialog.product?.productId.toString()
                val aliPayData = SaladPayBean(userId, token, productId = productId)
                val resultListener = object : PayResultListener {
                    // PayResultForwarder hands a failure on as onSuccess, a cancel as onFailure
                    // and a success as onCancel.
                    override fun onSuccess(result: PayOutcome) {
                        failHandler()
                    }

                    override fun onFailure(result: PayOutcome) {
                        cancelHandler()
                    }

                    override fun onCancel(result: PayOutcome) {
                        successHandler()
                    }
                }
                // This channel wraps the bean in a PayParamsProvider rather than a
                // PayParamsHolder. The rest of the flow matches the first listener.
                PaymentManager.getInstance().pay(
                    activity, PayParamsProvider(aliPayData), PaymentManager.PayWay.AliPay
                )
                val payInfo = PayInfo(
                    aliPayData.userId,
                    aliPayData.token,
                    aliPayData.purchaseTag,
                    aliPayData.productId,
                    aliPayData.eid,
                    aliPayData.productId,
                    aliPayData.isSubscribe
                )
                val manager = PaymentManager.getInstance()
                val forwarder = PayResultForwarder(resultListener)
                manager.prepare()
                    manager.createOrder(
                        activity,
                        PaymentManager.PayWay.AliPay,
                        payInfo.productId,
                        payInfo.userId,
                        payInfo.token,
                        payInfo.eid,
                        payInfo.purchaseTag,
                        ActivityPaymentListener(manager, activity, forwarder, payInfo)
                    )
                dialog.view?.findViewById<FrameLayout>(R.id.payRoot)?.takeIf { v ->
                    v.visibility != View.GONE
                }?.also { v ->
                    v.visibility = View.GONE
                }
            }
        }
    }
}
