/*
 * Reports a payment's outcome to the server. It builds a SyncRequest from the given status, the
 * manager's current order id and a receipt, then takes the SyncTask result. The response is only
 * logged. Whether the call succeeds, fails or throws, the manager's orderId is cleared at the end.
 */
package app.pay.flow;

import android.content.Context;

import app.pay.log.AppLog;
import app.pay.flow.api.SyncRequest;
import app.pay.flow.api.SyncResponse;
import app.pay.flow.api.SyncTask;

public final class SyncOrderTask implements Runnable {
    public final PaymentManager manager;
    public final SyncRequest.SyncStatus status;
    public final String receipt;
    public final Context context;

    @Override
    public final void run() {
        final PaymentManager manager = this.manager;
        final SyncRequest.SyncStatus status = this.status;
        final String receipt = this.receipt;
        final Context context = this.context;


        SyncResponse response;

        try {
            final SyncRequest syncRequest = new SyncRequest();
            syncRequest.setStatus(status.value);
            syncRequest.setOut_trade_no(manager.orderId);
            syncRequest.setReceipt(receipt);
            final SyncTask syncTask = new SyncTask(context, syncRequest);
            response = syncTask.get();

            if (response != null && response.isSuccess()) {
                AppLog.verbose(response.getMessage());
            } else {
                // A null response also reaches this branch, and its getMessage call then throws
                // into the catch below, which logs it.
                AppLog.verbose("syncorder" + response.getMessage());
            }
        } catch (Exception e) {
            AppLog.verbose("syncorder error" + e.toString());
        } finally {
            // This runs on success, failure and exception alike, so manager.orderId is always
            // empty after the task.
            manager.orderId = "";
        }
    }

    public SyncOrderTask(PaymentManager manager, SyncRequest.SyncStatus status, String receipt, Context context) {
        this.manager = manager;
        this.status = status;
        this.receipt = receipt;
        this.context = context;
    }
}
