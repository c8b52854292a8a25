// Stand-in for Google Play Billing (com.android.billingclient, not served): Play is not reachable here.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list);
}
