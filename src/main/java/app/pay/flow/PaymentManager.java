/*
 * A singleton holds the state a payment needs across calls: the common parameters set by
 * initGoolgePayWay or pay, the current orderId, and the paying flag. Every server call runs on one
 * shared single-thread executor, so a syncOrder queued after createOrder runs after it. Listeners
 * are wrapped by onMain before they are handed on. Google billing must be initialised before
 * startGoogleBilling. The common parameters must be set before createOrder, or the order is sent
 * without them.
 */
package app.pay.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.billing.DetailsQuery;
import app.pay.flow.api.SyncRequest;
import app.pay.flow.model.PayInfo;
import app.pay.flow.model.PayResult;
import app.pay.flow.result.WxPayInfo;
import app.pay.net.JsonRequest;
import app.pay.net.NetConfig;

/**
 * Entry point of the pay flow. Google Play billing runs through its PayService (DetailsQuery) and
 * GooglePayListener, whose purchases the pay server verifies (VerifyPaymentTask). WeChat Pay and
 * Alipay orders are created on the pay server, handed to the pay app's channel (app.pay2), then
 * synced (SyncOrderTask). Outcomes reach the listener on the main thread.
 */
public class PaymentManager {

    /** Read by RestoreListener. */
    public static int restoreFlag = 0;

    /**
     * Volatile, so the double-checked lookup in getInstance never sees a partly built instance
     * from another thread.
     */
    private static volatile PaymentManager instance;

    /**
     * Both initGoolgePayWay and pay set this, and the latest call wins. While it is null,
     * createOrder sends only its own fields.
     */
    private CommParamProvider commParamProvider;

    /** The order being paid; cleared once it is synced. */
    public String orderId = "";

    /** The Google Play channel, set up by initGoolgePayWay. */
    public PayService payService;

    /** Runs the server calls (order, verify, sync, query) one at a time, off the main thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** A Google purchase is being paid or verified. */
    public volatile boolean paying = false;

    /**
     * Created once with the manager, so the same channel object serves every WeChat Pay and Alipay
     * order.
     */
    private final PayChannel payChannel = new app.pay2.PayManager();

    /**
     * Bound to the main looper, so every posted outcome runs on the UI thread, whatever thread
     * reported it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * value is sent as the order's way field; for example, WxPay is sent as "2".
     */
    public enum PayWay {
        AliPay(1), WxPay(2), GooglePay(3), HuaweiIAP(4);

        public final int value;

        PayWay(int value) {
            this.value = value;
        }
    }

    /** A product as the pay channel lists it. */
    public static class ProductInfo {
        public final String productId;
        public final String price;
        public final String title;

        public ProductInfo(String productId, String price, String title) {
            this.productId = productId;
            this.price = price;
            this.title = title;
        }
    }

    /**
     * The lock is taken only while instance is still null. The second check stops two threads that
     * both saw null from creating two managers.
     */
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
     * Keeps the common parameters and connects Google Play billing; the callback fires once the
     * products' details are in.
     */
    public void initGoolgePayWay(Context context, ArrayList<String> inAppIds, ArrayList<String> subsIds,
                                 CommParamProvider provider, PermissionCallback callback) {
        this.commParamProvider = provider;
        this.payService = new DetailsQuery(context, inAppIds, subsIds, callback);
    }

    /**
     * Buys through Google Play; a purchase is reported only after the pay server verified it.
     */
    public void startGoogleBilling(Activity activity, PayInfo payInfo, PaymentListener listener) {
        // The listener is wrapped first, so the not-initialized failure below also reaches the
        // caller on the main thread.
        PaymentListener mainListener = onMain(listener);
        if (payService == null) {
            PayResult result = new PayResult(-1, "google pay not initialized");
            result.setPayway(PayWay.GooglePay);
            mainListener.onFailure(result);
            return;
        }
        // The flag is set before startPayment, so it already reads true when the purchase listener
        // starts. finishTask clears it, and the early return above leaves it unchanged.
        paying = true;
        payService.startPayment(activity, payInfo.productId, payInfo.isSubscription, 0,
                new GooglePayListener(this, mainListener, activity, payInfo));
    }

    /** The Google purchase's verification ended. */
    public void finishTask() {
        paying = false;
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
     * Creates the order on the pay server (POST /api/pay/createOrder) and hands it to the pay app:
     * Alipay gets the signed order string, WeChat Pay the pay request.
     */
    public void createOrder(final Activity activity, final PayWay payWay, String productId, String userId, String token,
                            String eid, String purchaseTag, PaymentListener listener) {
        final PaymentListener mainListener = onMain(listener);
        final JsonRequest<JsonObject> request = new JsonRequest<JsonObject>(Request.Method.POST, NetConfig.host + "/api/pay/createOrder") {
        };
        // Common parameters go in first, so the fields below replace any entry with the same key,
        // such as a userId from the provider.
        if (commParamProvider != null) request.params.putAll(commParamProvider.commParam());
        request.params.put("productId", productId);
        request.params.put("userId", userId);
        request.params.put("token", token);
        request.params.put("eid", eid);
        request.params.put("purchaseTag", purchaseTag);
        request.params.put("way", String.valueOf(payWay.value));
        // onStart is called on the caller's thread through the unwrapped listener, before the task
        // is queued. Every later outcome goes through mainListener.
        listener.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from get or from reading the answer ends in the catch below.
                    JsonObject answer = request.get();
                    // A non-200 status becomes the failure's status, with the server's message;
                    // for example, 401 with message m gives PayResult(401, m). If either field is
                    // missing, the read throws and the catch handles it instead.
                    if (answer.get("status").getAsInt() != 200) {
                        PayResult result = new PayResult(answer.get("status").getAsInt(), answer.get("message").getAsString());
                        result.setPayway(payWay);
                        mainListener.onFailure(result);
                        return;
                    }
                    JsonObject order = answer.getAsJsonObject("data");
                    orderId = order.get("orderId").getAsString();
                    // Only WxPay takes the WeChat path, where Gson maps the whole data object onto
                    // WxPayInfo. Every other way needs data to hold an orderInfo string.
                    if (payWay == PayWay.WxPay) {
                        payChannel.registerWeChat(activity, new Gson().fromJson(order, WxPayInfo.class), mainListener);
                    } else {
                        payChannel.pay(activity, order.get("orderInfo").getAsString(), mainListener);
                    }
                } catch (Exception e) {
                    // Network errors and malformed answers end here alike, as status -1 with the
                    // exception text, tagged with the pay way just as server refusals are.
                    PayResult result = new PayResult(-1, e.toString());
                    result.setPayway(payWay);
                    mainListener.onFailure(result);
                }
            }
        });
    }

    /** Refreshes the user's products from the pay server (ProductManager), answered to RestoreListener. */
    public void restore(Context context, String userId) {
        // The answer goes to the shared RestoreListener.INSTANCE, not to a listener the caller
        // supplies.
        ProductManager.ProductManagerHolder.INSTANCE.dispatchQuery(context, "", 0, RestoreListener.INSTANCE, null, userId);
    }

    /** Reports the order's outcome to the pay server (SyncOrderTask), which then clears the order id. */
    public static void syncOrder(PaymentManager manager, Context context, SyncRequest.SyncStatus status, String receipt) {
        // The method is static but queues on the given manager's executor, so it runs after every
        // task already queued there, such as a pending createOrder.
        manager.executor.execute(new SyncOrderTask(manager, status, receipt, context));
    }

    /** Passes each outcome on to [listener] on the main thread. */
    private PaymentListener onMain(final PaymentListener listener) {
        // Each method posts instead of calling directly, so channels and the executor thread can
        // report outcomes from any thread. The result object is passed on as it is, not copied.
        return new PaymentListener() {
            @Override
            public void onFailure(final PayResult result) {
                mainHandler.post(() -> listener.onFailure(result));
            }

            @Override
            public void onStart() {
                mainHandler.post(listener::onStart);
            }

            @Override
            public void onCancel(final PayResult result) {
                mainHandler.post(() -> listener.onCancel(result));
            }

            @Override
            public void onSuccess(final PayResult result) {
                mainHandler.post(() -> listener.onSuccess(result));
            }

            @Override
            public void onFinish() {
                mainHandler.post(listener::onFinish);
            }
        };
    }

    public interface PermissionCallback {
        void onInit();
    }
}
