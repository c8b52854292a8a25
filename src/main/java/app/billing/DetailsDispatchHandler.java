/*
 * Receives the result of a SKU details query and stores the returned list on the owning
 * DetailsQuery, choosing the field by the subscription flag given at construction. It then resumes
 * the purchase flow through continueWithDetails, passing on the activity, SKU type, request code
 * and listener it captured. The BillingResult is not inspected.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.pay.flow.PaymentListener;

public class DetailsDispatchHandler implements SkuDetailsResponseListener {
    public final DetailsQuery owner;
    public final boolean subscription;
    public final Activity activity;
    public final String skuType;
    public final int requestCode;
    public final PaymentListener callback;

    public DetailsDispatchHandler(DetailsQuery owner, boolean subscription, Activity activity,
                                  String skuType, int requestCode, PaymentListener callback) {
        this.owner = owner;
        this.subscription = subscription;
        this.activity = activity;
        this.skuType = skuType;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsResponse(@NotNull BillingResult billingResult, List<SkuDetails> list) {
        // A true flag fills subsDetails and false fills inAppDetails, and the list is stored as
        // received, null included.
        if (subscription) {
            owner.subsDetails = list;
        } else {
            owner.inAppDetails = list;
        }
        // This runs after the store, so continueWithDetails can read the list just cached for this
        // query type.
        owner.continueWithDetails(activity, skuType, subscription, requestCode, callback);
    }
}
