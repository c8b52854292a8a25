package app.pay.flow;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import app.pay.flow.api.SyncRequest;
import app.pay.flow.model.PayInfo;
import app.pay.flow.model.PayResult;

/**
 * Entry point of the pay flow (Google Play billing). Play billing cannot be reached here, so the
 * set-up finishes with no products and every purchase ends cancelled (unpaid). WeChat Pay and Alipay
 * cannot be reached either: their orders end cancelled too.
 */
public class PaymentManager {

    /** Status reported for a purchase that did not go through. */
    public static final int STATUS_CANCEL = -1;

    private static volatile PaymentManager instance;

    private CommParamProvider commParamProvider;

    /** The order being paid; cleared once it is synced. */
    public String orderId = "";

    public enum PayWay { AliPay, WxPay, GooglePay, HuaweiIAP }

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

    /**
     * Keeps the common parameters for a WeChat Pay or Alipay payment.
     */
    public void pay(Activity activity, CommParamProvider provider, PayWay payWay) {
        this.commParamProvider = provider;
    }

    /** Clears the previous order before a new one is created. */
    public void prepare() {
        orderId = "";
    }

    /**
     * Creates the order and opens the pay app; without WeChat Pay / Alipay it ends cancelled.
     */
    public void createOrder(Activity activity, PayWay payWay, String productId, String userId, String token,
                            String eid, String purchaseTag, PaymentListener listener) {
        listener.onStart();
        listener.onCancel(new PayResult(STATUS_CANCEL, "pay app unavailable"));
        listener.onFinish();
    }

    /** Restores the user's purchases; there are none to restore without a pay channel. */
    public void restore(Context context, String userId) {
    }

    /** Reports the order's outcome; without the pay channel only the order id is cleared. */
    public static void syncOrder(PaymentManager manager, Context context, SyncRequest.SyncStatus status, String receipt) {
        manager.orderId = "";
    }

    public interface PermissionCallback {
        void onInit();
    }
}
