/*
 * Checks a completed purchase with the server and reports the outcome through a PaymentListener.
 * It builds a VerifyRequest from the user, product and tag fields plus token data for the pay way,
 * sends it with VerifyTask and parses the JSON reply with Gson. A successful reply fills the
 * shared PayResult with a success message and code 0, calls onFinish, then calls manager.restore
 * for the user. Otherwise onFailure gets code 16 or 17. manager.finishTask runs last on every
 * path.
 */
package app.pay.flow;

import android.content.Context;

import app.pay.log.AppLog;
import app.pay.flow.api.VerifyRequest;
import app.pay.flow.api.VerifyResponse;
import app.pay.flow.api.VerifyTask;
import app.pay.flow.model.PayResult;

import com.dormelia.salad.account.R;
import com.google.gson.Gson;

public final class VerifyPaymentTask implements Runnable {
    public final PaymentManager manager;
    public final String userId;
    public final String token;
    public final String eid;
    public final String productId;
    public final PayResult payment;
    public final String purchaseTag;
    public final Context context;
    public final boolean isSubscription;
    public final PaymentListener listener;

    @Override
    public final void run() {
        final PaymentManager manager = this.manager;
        final String userId = this.userId;
        final String token = this.token;
        final String eid = this.eid;
        final String productId = this.productId;
        final PayResult payment = this.payment;
        final String purchaseTag = this.purchaseTag;
        final Context context = this.context;
        final boolean isSubscription = this.isSubscription;
        final PaymentListener listener = this.listener;

        try {
            final VerifyRequest request = new VerifyRequest();
            request.setUserId(userId);
            request.setToken(token);
            request.setEid(eid);
            request.setProductId(productId);
            request.setWay(payment.getPayway().value);
            request.setPurchaseTag(purchaseTag);

            // Huawei payments add the purchase token, subscription id and HMS product id. Google
            // payments, below, send the token as the signature and the raw source result as the
            // receipt. Other pay ways send only the common fields.
            if (PaymentManager.PayWay.HuaweiIAP == payment.getPayway()) {
                request.setPurchaseToken(payment.getToken());
                request.setSubscribeId(payment.getSubscribeId());
                request.setHmsProductId(payment.getHmsProductId());
            }

            if (PaymentManager.PayWay.GooglePay == payment.getPayway()) {
                request.setSignture(payment.getToken());
                request.setReceipt(payment.getSourceResult());
            }


            // 同步发送支付信息，返回验证结果
            final VerifyTask task = new VerifyTask(context, request, isSubscription);
            final String result = task.get();
            AppLog.verbose(result);

            VerifyResponse response = null;
            try {
                // A parse error leaves response null, and the null response then takes the failure
                // branch with code 16.
                response = new Gson().fromJson(result, VerifyResponse.class);
            } catch (Exception e) {
            }

            // 订单验证成功
            if (response != null && response.isSuccess()) {
                payment.setMessage(context.getString(R.string.paylib_result_iappay_success));
                payment.setResultCode(0);
                // Success is signalled through onFinish rather than onSuccess. GooglePayListener's
                // verify wrapper turns that into onSuccess and then onFinish on the outer
                // listener.
                listener.onFinish();
                manager.restore(context, userId);
            } else {
                // 订单验证失败
                payment.setMessage(context.getResources().getString(R.string.paylib_result_iapcheck_fail));
                // Code 16 means the server rejected the purchase, 17 that verification threw; both
                // report through onFailure.
                payment.setResultCode(16);
                // String.valueOf gives the reply object's text, or "null" when parsing failed or
                // produced nothing.
                payment.setExt(String.valueOf(response));
                listener.onFailure(payment);
            }

        } catch (Exception e) {
            // 订单验证程序异常
            payment.setMessage(context.getResources().getString(R.string.paylib_result_iapcheck_error));
            payment.setResultCode(17);
            payment.setExt(e.toString());
            listener.onFailure(payment);
        } finally {
            // finishTask runs after the listener has been called on every path, including when an
            // exception was thrown.
            manager.finishTask();
        }
    }

    public VerifyPaymentTask(PaymentManager manager, String userId, String token, String eid, String productId, PayResult payment, String purchaseTag, Context context, boolean isSubscription, PaymentListener listener) {
        super();
        this.manager = manager;
        this.userId = userId;
        this.token = token;
        this.eid = eid;
        this.productId = productId;
        this.payment = payment;
        this.purchaseTag = purchaseTag;
        this.context = context;
        this.isSubscription = isSubscription;
        this.listener = listener;
    }
}
