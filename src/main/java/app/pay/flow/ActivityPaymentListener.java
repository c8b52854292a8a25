/*
 * Wraps another PaymentListener for an activity-based payment and stamps each result with the
 * manager's current order id before forwarding it. Failures and successes are also reported
 * through PaymentManager.syncOrder with the matching status. A success then calls manager.restore
 * for the paying user, after the wrapped listener has been told. Start and finish events are not
 * passed on.
 */
package app.pay.flow;

import android.app.Activity;

import app.pay.log.AppLog;
import app.pay.flow.api.SyncRequest;
import app.pay.flow.model.PayInfo;
import app.pay.flow.model.PayResult;

public class ActivityPaymentListener implements PaymentListener {

    public final PaymentManager manager;
    public final PaymentListener listener;
    public final Activity activity;
    public final PayInfo paymentInfo;

    public ActivityPaymentListener(PaymentManager manager, Activity activity, PaymentListener listener, PayInfo paymentInfo) {
        super();
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void onFailure(PayResult result) {
        // The order id is copied before the sync is dispatched and before the wrapped listener
        // sees the result.
        result.orderId = manager.orderId;
        PaymentManager.syncOrder(manager, activity, SyncRequest.SyncStatus.WXFAIL, result.getMessage());
        listener.onFailure(result);
        AppLog.verbose(result.getMessage());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCancel(PayResult result) {
        result.orderId = manager.orderId;
        listener.onCancel(result);
        AppLog.verbose(result.getMessage());
    }

    @Override
    public void onSuccess(PayResult result) {
        result.orderId = manager.orderId;
        PaymentManager.syncOrder(manager, activity, SyncRequest.SyncStatus.WXSUCCESS, result.getMessage());
        listener.onSuccess(result);
        // This runs only after syncOrder and the wrapped listener's onSuccess have been called.
        manager.restore(activity, paymentInfo.userId);
        AppLog.verbose(result.getMessage());
    }

    @Override
    public void onFinish() {
    }
}
