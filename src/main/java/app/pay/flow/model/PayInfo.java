/*
 * An immutable description of one purchase, passed to startGoogleBilling. That method reads
 * productId and isSubscription directly and hands the whole object on to GooglePayListener.
 */
package app.pay.flow.model;

/**
 * One purchase request: who buys which product, and whether it is a subscription.
 */
public class PayInfo {
    public final String userId;
    public final String token;
    public final String purchaseTag;
    public final String productId;
    public final String eid;
    /**
     * skuId is separate from productId and has no getter, so only direct field access reads it.
     */
    public final String skuId;
    public final boolean isSubscription;

    public PayInfo(String userId, String token, String purchaseTag, String productId, String eid, String skuId, boolean isSubscription) {
        this.userId = userId;
        this.token = token;
        this.purchaseTag = purchaseTag;
        this.productId = productId;
        this.eid = eid;
        this.skuId = skuId;
        this.isSubscription = isSubscription;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getEid() {
        return eid;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseTag() {
        return purchaseTag;
    }
}
