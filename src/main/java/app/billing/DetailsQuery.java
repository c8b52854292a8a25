/*
 * Implements PayService over a Play BillingClient that the constructor builds and connects. When
 * setup finishes, two detail queries start, and their handlers receive this instance. inAppDetails
 * and subsDetails hold the details that price, title and payment lookups read. A payment parks its
 * listener in purchaseListener before launching the flow. onPurchasesUpdated then takes that
 * listener exactly once and maps the billing result to success, cancel or failure.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.pay.flow.PayService;
import app.pay.flow.PaymentListener;
import app.pay.flow.PaymentManager;
import app.pay.flow.model.PayResult;

/**
 * The Google Play billing channel: on connection it queries the in-app and subscription details
 * (the callback fires once both answered); a payment queries its product's details, then opens
 * the billing flow, whose outcome goes to the payment's listener.
 */
public class DetailsQuery implements PayService, PurchasesUpdatedListener {
    /**
     * Read by find and continueWithDetails, which both also cope with a null list.
     */
    public List<SkuDetails> inAppDetails = new ArrayList<>();
    public List<SkuDetails> subsDetails = new ArrayList<>();
    /**
     * Set to 2 in the constructor, matching the two detail queries started on setup.
     */
    public int pending;
    /**
     * The permission callback passed in at construction; this class only stores it.
     */
    public PaymentManager.PermissionCallback callback;

    private final BillingClient client;
    /**
     * Listener of the purchase in flight. A second continueWithDetails before the first flow
     * reports back overwrites it.
     */
    private PaymentListener purchaseListener;

    /**
     * The connection starts immediately, and the detail lists stay empty until the setup queries
     * answer.
     */
    public DetailsQuery(Context context, final List<String> inAppIds, final List<String> subsIds,
                        PaymentManager.PermissionCallback callback) {
        this.callback = callback;
        this.pending = 2;
        // setListener routes every purchase update from this client to onPurchasesUpdated.
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            // Both queries start as soon as setup reports back; the response code is not examined.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Each id list goes in its own query because one SkuDetailsParams carries a single
                // sku type.
                query(inAppIds, BillingClient.SkuType.INAPP, new InAppDetailsHandler(DetailsQuery.this));
                query(subsIds, BillingClient.SkuType.SUBS, new SubsDetailsHandler(DetailsQuery.this));
            }

            // A disconnect does nothing here, and no reconnect is attempted.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void query(List<String> ids, String type, SkuDetailsResponseListener handler) {
        // Returns at once; results arrive later on the handler passed in.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(ids).setType(type).build(), handler);
    }

    private SkuDetails find(String productId) {
        // Copies into a new list so the subscription entries can be appended without changing
        // inAppDetails. In-app entries are searched first.
        List<SkuDetails> all = new ArrayList<>(inAppDetails == null ? Collections.<SkuDetails>emptyList() : inAppDetails);
        if (subsDetails != null) all.addAll(subsDetails);
        for (SkuDetails details : all) {
            // The first match wins, so an id present in both lists resolves to its in-app details.
            if (details.getSku().equals(productId)) return details;
        }
        // null when neither list holds the id, for example before the setup queries have answered.
        return null;
    }

    @Override
    public void startPayment(Activity activity, String productId, boolean isSubscription, int payType, PaymentListener listener) {
        // The query type follows the caller's flag, so a subscription id passed with
        // isSubscription false is looked up as in-app.
        String type = isSubscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        // Details are queried afresh for each payment. The handler gets the activity, id, type,
        // request code and listener it needs to carry on.
        query(Collections.singletonList(productId), type,
                new DetailsDispatchHandler(this, isSubscription, activity, productId, payType, listener));
    }

    /** Opens the billing flow for the product whose details the query stored. */
    public void continueWithDetails(Activity activity, String productId, boolean subscription, int requestCode, PaymentListener listener) {
        // Only the list matching the flag is searched here, unlike find, which looks in both.
        List<SkuDetails> list = subscription ? subsDetails : inAppDetails;
        SkuDetails details = null;
        if (list != null) {
            for (SkuDetails d : list) {
                // There is no break, so with duplicate skus the last match is used.
                if (d.getSku().equals(productId)) details = d;
            }
        }
        // An unknown product fails at once with ITEM_UNAVAILABLE, and no flow is launched.
        if (details == null) {
            PayResult result = new PayResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "product unavailable");
            result.setPayway(PaymentManager.PayWay.GooglePay);
            listener.onFailure(result);
            return;
        }
        // Stored before launching because the flow's outcome arrives later in onPurchasesUpdated,
        // not here.
        purchaseListener = listener;
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Take and clear: each flow's listener hears one outcome, and updates that arrive with no
        // flow pending are dropped.
        PaymentListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) return;
        PayResult result = new PayResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
        result.setPayway(PaymentManager.PayWay.GooglePay);
        // Success needs OK plus at least one purchase. Only the first purchase's token and
        // original JSON are passed on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            result.setToken(purchases.get(0).getPurchaseToken());
            result.setSourceResult(purchases.get(0).getOriginalJson());
            listener.onSuccess(result);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // USER_CANCELED is reported as a cancel, not as a failure.
            listener.onCancel(result);
        } else {
            // Every other code, and OK with an empty or null purchase list, ends as a failure.
            listener.onFailure(result);
        }
    }

    @Override
    public String getPriceText(String productId) {
        SkuDetails details = find(productId);
        // An empty string while the details are unknown.
        return details == null ? "" : details.getPrice();
    }

    @Override
    public PaymentManager.ProductInfo queryProduct(String productId) {
        SkuDetails details = find(productId);
        // null while unknown. Otherwise it carries the id, the formatted price and the title.
        return details == null ? null : new PaymentManager.ProductInfo(productId, details.getPrice(), details.getTitle());
    }

    @Override
    public boolean checkPermissions(Context context, ArrayList<String> permissions, ArrayList<String> permissionNotices, PaymentManager.PermissionCallback permissionCallback) {
        // Always true: this channel asks for no permissions and never calls permissionCallback.
        return true;
    }

    @Override
    public String getProperty(String key) {
        // Any key is treated as a product id and answered with that product's title, or an empty
        // string.
        SkuDetails details = find(key);
        return details == null ? "" : details.getTitle();
    }

    @Override
    public long getLongProperty(String key) {
        // Always 0, whatever the key.
        return 0L;
    }

    @Override
    public void release() {
        // Ends the client connection; nothing in this class reconnects it afterwards.
        client.endConnection();
    }
}
