/*
 * The syncOrder request is built up front from a SyncRequest. get sends it and returns the parsed
 * SyncResponse, or throws.
 */
package app.pay.flow.api;

import android.content.Context;

import com.android.volley.Request;

import app.pay.net.JsonRequest;
import app.pay.net.NetConfig;

/**
 * POST /api/pay/syncOrder: reports an order's outcome and receipt.
 */
public class SyncTask {
    private final JsonRequest<SyncResponse> request;

    public SyncTask(Context context, SyncRequest syncRequest) {
        request = new JsonRequest<SyncResponse>(Request.Method.POST, NetConfig.host + "/api/pay/syncOrder") {
        };
        // The int status is sent as its decimal string; for example, 1 is sent as "1".
        request.params.put("status", String.valueOf(syncRequest.getStatus()));
        request.params.put("out_trade_no", syncRequest.getOut_trade_no());
        // A null receipt is sent as an empty field rather than left out.
        request.params.put("receipt", syncRequest.getReceipt() == null ? "" : syncRequest.getReceipt());
    }

    public SyncResponse get() throws Exception {
        return request.get();
    }
}
