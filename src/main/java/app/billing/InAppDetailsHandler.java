/*
 * Stores the in-app SKU details on the owner and decrements the owner's shared pending counter.
 * Whichever details handler brings the counter to zero calls the owner's
 * PermissionCallback.onInit.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.pay.flow.PaymentManager;

public class InAppDetailsHandler implements SkuDetailsResponseListener {
    public final DetailsQuery owner;

    public InAppDetailsHandler(DetailsQuery owner) {
        this.owner = owner;
    }

    @Override
    public void onSkuDetailsResponse(@NotNull BillingResult billingResult, List<SkuDetails> list) {
        owner.inAppDetails = list;
        // Pre-decrement: if pending was 2, the first response leaves 1 and does nothing, and the
        // second reaches 0 and fires onInit.
        int remaining = --owner.pending;
        PaymentManager.PermissionCallback callback = owner.callback;
        if (callback != null && remaining == 0) {
            callback.onInit();
        }
    }
}
