// Stand-in for Google Play Billing (com.android.billingclient, not served): Play is not reachable here.
// Play's store listing cannot be read, so a product's details carry only its id; no price is known.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return "";
    }

    public String getTitle() {
        return "";
    }
}
