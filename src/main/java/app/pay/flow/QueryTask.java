/*
 * A Runnable that fetches the product list and stores the raw answer and its parsed ids on the
 * given ProductManager before it notifies the callback. Of its fields, run reads only manager and
 * callback.
 */
package app.pay.flow;

import android.content.Context;

import com.android.volley.Request;

import app.pay.log.AppLog;
import app.pay.net.NetConfig;
import app.pay.net.StringRequest;

/**
 * Queries the pay server's products (GET /api/vip/getProductList), keeps the answer and its
 * product ids on the ProductManager, and hands it to a RestoreListener callback.
 */
public final class QueryTask implements Runnable {
    public final ProductManager manager;
    public final String productId;
    public final int code;
    public final Context context;
    public final ProductManager.RestoreCallback callback;

    public QueryTask(ProductManager manager, String productId, int code, Context context, ProductManager.RestoreCallback callback) {
        this.manager = manager;
        this.productId = productId;
        this.code = code;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String result = new StringRequest(Request.Method.GET, NetConfig.host + "/api/vip/getProductList") {
            }.get();
            // Both fields are stored before the callback runs, so a listener that reads the
            // manager sees the new list. A request that throws leaves both fields as they were.
            manager.lastQueryResult = result;
            manager.mSkuList = ProductManager.parseProductIds(result);
            // Only a RestoreListener hears of success; any other callback, or null, gets nothing.
            if (callback instanceof RestoreListener) {
                ((RestoreListener) callback).onRestoreSuccess(result);
            }
        } catch (Exception e) {
            // A failure is only logged, and no callback fires, so the caller gets no answer at
            // all.
            AppLog.verbose("query products error " + e);
        }
    }
}
