/*
 * Adapts Google payment callbacks to an outer PaymentListener. Start, cancel and finish pass
 * straight through. A failure with status 7 first releases the manager's PayService. A success is
 * not forwarded at once: it schedules a VerifyPaymentTask on the manager's executor. Only when
 * that task calls onFinish does the outer listener get onSuccess with the original result,
 * followed by onFinish.
 */
package app.pay.flow;

import android.content.Context;

import app.pay.log.AppLog;
import app.pay.flow.model.PayInfo;
import app.pay.flow.model.PayResult;

public class GooglePayListener implements PaymentListener {

    public final PaymentManager manager;
    public final PaymentListener listener;
    public final Context context;
    public final PayInfo paymentInfo;

    public GooglePayListener(PaymentManager manager, PaymentListener listener, Context context, PayInfo paymentInfo) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.context = context;
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void onFailure(PayResult result) {
        AppLog.verbose("google pay failed");
        // Status 7 is the only failure that releases the pay service. Errors from release are
        // printed and swallowed, so the listener is still told of the failure.
        if (result.getStatus() == 7) {
            if (null != manager.payService) {
                try {
                    manager.payService.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        listener.onFailure(result);
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onCancel(PayResult result) {
        AppLog.verbose("google pay cancel");
        listener.onCancel(result);
    }

    @Override
    public void onSuccess(final PayResult result) {
        // the purchase is reported to the listener once the receipt has been verified
        final PaymentListener verifyListener = new PaymentListener() {
            @Override
            public void onFailure(PayResult failure) {
                listener.onFailure(failure);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onCancel(PayResult cancel) {
                listener.onCancel(cancel);
            }

            @Override
            public void onSuccess(PayResult success) {
                listener.onSuccess(success);
            }

            @Override
            public void onFinish() {
                // VerifyPaymentTask signals a verified purchase through onFinish, not onSuccess.
                // It has already filled this same result with the success message and code 0, so
                // that result is forwarded here.
                listener.onSuccess(result);
                listener.onFinish();
            }
        };

        // All paymentInfo fields are read now, on the calling thread, and the server check then
        // runs on the manager's executor.
        manager.executor.execute(new VerifyPaymentTask(manager, paymentInfo.getUserId(), paymentInfo.getToken(), paymentInfo.getEid(), paymentInfo.getProductId(), result, paymentInfo.getPurchaseTag(), context, paymentInfo.isSubscription, verifyListener));
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
