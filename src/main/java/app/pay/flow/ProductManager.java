/*
 * Holds product query state: a cached last query result, a SKU list and a single-thread executor
 * that runs QueryTask jobs one at a time. parseProductIds pulls product ids out of a JSON-like
 * string with a regular expression. dispatchQuery either hands the cached result straight to the
 * callback or queues a fresh query.
 */
package app.pay.flow;

import android.content.Context;
import android.text.TextUtils;

import app.pay.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductManager {

    public interface RestoreCallback {

    }

    public String lastQueryResult;
    public List<String> mSkuList;
    public ExecutorService executor;

    public ProductManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static class ProductManagerHolder {
        public static ProductManager INSTANCE = new ProductManager();
    }

    public static List parseProductIds(String str) {
        ArrayList list = new ArrayList();

        try {
            // collects the value that follows each "productId" key
            Matcher matcher = Pattern.compile("\\bproductId\\b.*?:(.*?),").matcher(str);

            while (matcher.find()) {
                // Quotes are stripped and spaces trimmed, so "productId": "gold_1", yields gold_1.
                // The lazy group needs a comma after the value, so a value closed by } with no
                // comma is not captured.
                list.add(matcher.group(1).replace("\"", "").trim());
            }
        } catch (Exception e) {
            // Any exception, such as one from null input, is logged, and the ids found so far are
            // returned.
            AppLog.verbose(new StringBuilder("parseProduct:").append(e.toString()).toString());
        }

        return list;
    }

    public void dispatchQuery(Context context, String productId, int code, RestoreCallback callback, QueryListener listener, String extend, Object... args) {
        // The cache is used only when no extra args are passed and lastQueryResult is non-empty.
        // In that case the callback must be a RestoreListener, or the cast throws
        // ClassCastException.
        if (args.length <= 0 && !TextUtils.isEmpty(this.lastQueryResult)) {
            ((RestoreListener) callback).onRestoreSuccess(this.lastQueryResult);
        } else {
            final QueryTask task = new QueryTask(ProductManager.this, productId, code, context, callback);
            this.executor.execute(task);
        }

    }
}
