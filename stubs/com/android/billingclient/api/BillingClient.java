// Stand-in for Google Play Billing (com.android.billingclient, not served): Play is not reachable here.
// The connection sets up, product details carry only the ids asked for, and every billing flow ends
// as cancelled by the user (unpaid), unless a test's own call answers the next flow with a purchase;
// then the stand-in server learns that the purchase token is paid, as a pay server checks it with Play.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    /** Set only by a test: the purchase token the next billing flow answers with. */
    private static volatile String nextPurchaseToken;

    public static void answerNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds even with no listener, where the real builder throws; launchBillingFlow then
            // fails on the null listener.
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            // Every id asked for gets details, so ITEM_UNAVAILABLE never comes from here, unlike
            // Play for ids it does not list.
            details.add(new SkuDetails(sku, params.type));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = nextPurchaseToken;
        nextPurchaseToken = null;
        if (token == null) {
            // The listener runs before launchBillingFlow returns; Play calls it only after its
            // purchase screen closes.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
        } else {
            server.StubServer.markPaid(token);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(new Purchase(params.skuDetails.getSku(), token)));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
