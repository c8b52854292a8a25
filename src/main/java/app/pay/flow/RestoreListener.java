/*
 * Singleton RestoreCallback that, on a successful restore, reads PaymentManager.restoreFlag and
 * logs the returned info.
 */
package app.pay.flow;

import app.pay.log.AppLog;

public final class RestoreListener implements ProductManager.RestoreCallback {

    public static final RestoreListener INSTANCE = new RestoreListener();

    public final void onRestoreSuccess(String info) {
        int restoreFlag = PaymentManager.restoreFlag;

        AppLog.verbose("update Restory success:" + info);
    }
}
