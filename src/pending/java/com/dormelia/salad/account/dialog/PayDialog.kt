/*
 * Shows a dialog with two payment buttons, one for WeChat Pay and one for Alipay. Each accepted
 * tap checks that the matching app is installed and builds a SaladPayBean from the current user
 * id, the cached eid and the product id. It then registers a provider for that type on the shared
 * PayManager and asks it to create an order. The order's callback passes a failure or cancel text
 * to p_2.b2 and, on success, invokes onDismissCallback. Callers should set product and
 * onDismissCallback before a button is tapped, because both are read at click or result time.
 */
package com.dormelia.salad.account.dialog

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dormelia.salad.account.R
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.logic.UserInfoLogic
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.pay.AliPayListener
import com.dormelia.salad.core.pay.AliPayProvider
import com.dormelia.salad.core.pay.PayCallback
import com.dormelia.salad.core.pay.PayResult
import com.dormelia.salad.core.pay.SaladPayBean
import com.dormelia.salad.core.pay.WxPayListener
import com.dormelia.salad.core.pay.WxPayProvider
import com.dormelia.salad.core.util.FastAppUtils
import e.n.a.b.s1.p_2
import payment.sdk.core.AliPayOrderCallback
import payment.sdk.core.PayManager
import payment.sdk.core.WxPayOrderCallback
import payment.sdk.core.model.PayOrder
import com.dormelia.salad.core.R as CoreR

class PayDialog() : CoreMaterialDialogFragment() {

    /**
     * Read only inside the click handlers, so it can be replaced while the dialog is shown.
     */
    var product: ProductList.Product? = null

    /**
     * Looked up on each access through requireView(), which throws if the fragment has no view yet
     * or any more.
     */
    override val cardView: View
        get() = requireView().findViewById(R.id.cardContainer)

    override fun getLayoutResId() = R.layout.sub_dialog_pay

    /**
     * Invoked only from the success branch of a payment callback; closing the dialog by touch or
     * after a click does not call it here.
     */
    var onDismissCallback: (() -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // If the fragment is not attached to an activity, no listeners are installed and the
        // buttons do nothing.
        val activity = activity ?: return

        isCancelable = true
        // Returning true consumes the touch. Touches on the two buttons are consumed by their
        // click handling first, so only touches elsewhere close the dialog.
        view.setOnTouchListener { _, _ ->
            dismiss()
            true
        }
        // The property is read when a payment succeeds, not when this lambda is built, so a later
        // assignment still takes effect.
        val dismissAction: () -> Unit = {
            onDismissCallback?.invoke()
        }
        // Calls p_2.W() before and inside the try, then resolves the cancel text through the
        // context of p_2.f.view.
        val cancelToastAction: () -> Unit = {
            p_2.W()
            try {
                p_2.W()
                p_2.b2(p_2.f.view.context.resources.getText(R.string.sub_pay_cancel))
            } catch (e: Resources.NotFoundException) {
                // the raw id is shown when the text can't be resolved
                p_2.b2(R.string.sub_pay_cancel.toString())
            }
        }
        // Same steps as the cancel action, but with the failure text.
        val failedToastAction: () -> Unit = {
            p_2.W()
            try {
                p_2.W()
                p_2.b2(p_2.f.view.context.resources.getText(R.string.sub_pay_failed))
            } catch (e: Resources.NotFoundException) {
                p_2.b2(R.string.sub_pay_failed.toString())
            }
        }
        view.findViewById<LinearLayout>(R.id.btnSubPayWx).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ignore clicks that follow the previous one within 500 ms
                val lastClickTime = v.getTag(CoreR.id.last_click_time) as? Long
                val currentTimeMillis = System.currentTimeMillis()
                // Example: if the last accepted click was at 1000 ms, a click at 1400 ms (400 ms
                // later) is ignored. With no stored tag, the first click always passes. Ignored
                // clicks don't update the tag, so the window counts from the last accepted click.
                if (lastClickTime != null && currentTimeMillis - lastClickTime <= 500L) {
                    return
                }
                v.setTag(CoreR.id.last_click_time, currentTimeMillis)
                // When WeChat is unavailable, the install text is passed on and the dialog stays
                // open.
                val isInstallWeChat = FastAppUtils.isWeiXinAvailable()
                if (!isInstallWeChat) {
                    p_2.W()
                    try {
                        p_2.W()
                        p_2.b2(p_2.f.view.context.resources.getText(R.string.sub_pay_install))
                    } catch (e: Resources.NotFoundException) {
                        p_2.b2(R.string.sub_pay_install.toString())
                    }
                    return
                }
                // Without user info, an empty user id goes into the order.
                val uid = UserInfoLogic.getUserInfo()?.id ?: ""
                val eid = SaladSpCache.getEid()
                // A null product gives the string "null" here rather than null.
                val pid = product?.productId.toString()
                val payData = SaladPayBean(uid, eid, productId = pid)
                val callback = object : PayCallback {
                    override fun onFailed(result: PayResult) {
                        failedToastAction()
                    }

                    override fun onCanceled(result: PayResult) {
                        cancelToastAction()
                    }

                    override fun onSuccess(result: PayResult) {
                        dismissAction()
                    }
                }
                // The provider is registered on the singleton before the order is created, and it
                // is replaced on every accepted click.
                PayManager.getInstance().setPayProvider(
                    activity, WxPayProvider(payData),
                    PayManager.PayType.WxPay
                )

                // Token and purchaseTag are not passed to SaladPayBean above, so they are whatever
                // that class sets itself.
                val payOrder = PayOrder(payData.userId, payData.token, payData.purchaseTag, payData.productId, payData.eid)
                val payManager = PayManager.getInstance()
                val listener = WxPayListener(callback)
                // Order creation runs only when o.x.s.b.m0.m.k1.c.L() returns false; either way
                // the dialog is dismissed below.
                if (!o.x.s.b.m0.m.k1.c.L()) {
                    // prepare() is called before createOrder on every attempt.
                    payManager.prepare()
                    payManager.createOrder(activity, PayManager.PayType.WxPay, payOrder.productId, payOrder.userId, payOrder.token, payOrder.eid, payOrder.purchaseTag, WxPayOrderCallback(payManager, activity, listener, payOrder))
                }

                // Dismisses without waiting for the payment result, which later reaches the text
                // actions or onDismissCallback.
                dismiss()
            }
        })
        // Mirrors the WeChat handler step for step, using Alipay's provider, listener and order
        // callback types.
        view.findViewById<LinearLayout>(R.id.btnSubPayAli).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ignore clicks that follow the previous one within 500 ms
                val lastClickTime = v.getTag(CoreR.id.last_click_time) as? Long
                val currentTimeMillis = System.currentTimeMillis()
                if (lastClickTime != null && currentTimeMillis - lastClickTime <= 500L) {
                    return
                }
                v.setTag(CoreR.id.last_click_time, currentTimeMillis)
                // Alipay is detected by its package name being installed.
                val isInstallAlipay = FastAppUtils.isAppInstalled("com.eg.android.AlipayGphone")
                if (!isInstallAlipay) {
                    p_2.W()
                    try {
                        p_2.W()
                        p_2.b2(p_2.f.view.context.resources.getText(R.string.sub_pay_install))
                    } catch (e: Resources.NotFoundException) {
                        p_2.b2(R.string.sub_pay_install.toString())
                    }
                    return
                }
                val uid = UserInfoLogic.getUserInfo()?.id ?: ""
                val eid = SaladSpCache.getEid()
                val pid = product?.productId.toString()
                val payData = SaladPayBean(uid, eid, productId = pid)
                val callback = object : PayCallback {
                    override fun onFailed(result: PayResult) {
                        failedToastAction()
                    }

                    override fun onCanceled(result: PayResult) {
                        cancelToastAction()
                    }

                    override fun onSuccess(result: PayResult) {
                        dismissAction()
                    }
                }
                PayManager.getInstance().setPayProvider(
                    activity, AliPayProvider(payData),
                    PayManager.PayType.AliPay
                )
                val payOrder = PayOrder(payData.userId, payData.token, payData.purchaseTag, payData.productId, payData.eid)
                val payManager = PayManager.getInstance()
                val listener = AliPayListener(callback)
                // The same L() condition gates order creation here.
                if (!o.x.s.b.m0.m.k1.c.L()) {
                    payManager.prepare()
                    payManager.createOrder(activity, PayManager.PayType.AliPay, payOrder.productId, payOrder.userId, payOrder.token, payOrder.eid, payOrder.purchaseTag, AliPayOrderCallback(payManager, activity, listener, payOrder))
                }

                // Runs even when no order was created because L() returned true.
                dismiss()
            }
        })

    }
}
