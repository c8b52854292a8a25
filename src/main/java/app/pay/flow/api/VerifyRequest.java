/*
 * Collects a purchase's form fields in a map that VerifyTask copies into its request. Each setter
 * writes one key, and setting the same key again overwrites the earlier value.
 */
package app.pay.flow.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A purchase sent to the pay server for its receipt check; each setter names one form field.
 */
public class VerifyRequest {
    /**
     * The map is package-private so VerifyTask in the same package can read it. Fields that were
     * never set are absent from the form.
     */
    final Map<String, String> fields = new HashMap<>();

    private void put(String key, String value) {
        // Null becomes an empty string, so every key that was set is sent with a string value.
        fields.put(key, value == null ? "" : value);
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setToken(String token) {
        put("token", token);
    }

    public void setEid(String eid) {
        put("eid", eid);
    }

    public void setProductId(String productId) {
        put("productId", productId);
    }

    /**
     * The int is sent as its decimal string; for example, 3 is sent as "3".
     */
    public void setWay(int way) {
        put("way", String.valueOf(way));
    }

    public void setPurchaseTag(String purchaseTag) {
        put("purchaseTag", purchaseTag);
    }

    public void setPurchaseToken(String purchaseToken) {
        put("purchaseToken", purchaseToken);
    }

    public void setSubscribeId(String subscribeId) {
        put("subscribeId", subscribeId);
    }

    public void setHmsProductId(String hmsProductId) {
        put("hmsProductId", hmsProductId);
    }

    public void setSignture(String signture) {
        put("signture", signture);
    }

    public void setReceipt(String receipt) {
        put("receipt", receipt);
    }
}
