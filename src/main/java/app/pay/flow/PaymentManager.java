package app.pay.flow;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import app.pay.flow.model.PayInfo;
import app.pay.flow.model.PayResult;

/**
 * Entry point of the pay flow (Google Play billing). Play billing cannot be reached here, so the
 * set-up finishes with no products and every purchase ends cancelled (unpaid).
 */
public class PaymentManager {

    /** Status reported for a purchase that did not go through. */
    public static final int STATUS_CANCEL = -1;

    private static volatile PaymentManager instance;

    private CommParamProvider commParamProvider;

    public static PaymentManager getInstance() {
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the common parameters and reports the set-up as finished.
     */
    public void initGoolgePayWay(Context context, ArrayList<String> inAppIds, ArrayList<String> subsIds,
                                 CommParamProvider provider, PermissionCallback callback) {
        this.commParamProvider = provider;
        if (callback != null) {
            callback.onInit();
        }
    }

    /**
     * Starts a purchase; without Play billing it ends cancelled.
     */
    public void startGoogleBilling(Activity activity, PayInfo payInfo, PaymentListener listener) {
        listener.onStart();
        listener.onCancel(new PayResult(STATUS_CANCEL, "billing unavailable"));
        listener.onFinish();
    }

    public interface PermissionCallback {
        void onInit();
    }
}
