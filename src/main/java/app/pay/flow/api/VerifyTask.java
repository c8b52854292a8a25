/*
 * Copies the VerifyRequest's fields at construction, so later setter calls do not change this
 * request. get returns the server's answer as a raw string.
 */
package app.pay.flow.api;

import android.content.Context;

import com.android.volley.Request;

import app.pay.net.NetConfig;
import app.pay.net.StringRequest;

/**
 * POST /api/pay/verify: the server's receipt check of a purchase; get() gives its raw answer.
 */
public class VerifyTask {
    private final StringRequest request;

    public VerifyTask(Context context, VerifyRequest verifyRequest, boolean isSubscription) {
        request = new StringRequest(Request.Method.POST, NetConfig.host + "/api/pay/verify") {
        };
        request.params.putAll(verifyRequest.fields);
        // Put after the copied fields, so it replaces any isSubscription key they held; true is
        // sent as "true".
        request.params.put("isSubscription", String.valueOf(isSubscription));
    }

    public String get() throws Exception {
        return request.get();
    }
}
