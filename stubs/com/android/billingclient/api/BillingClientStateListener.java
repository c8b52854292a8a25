// Stand-in for Google Play Billing (com.android.billingclient, not served): Play is not reachable here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
