/*
 * Contract for a store backend that the payment flow drives: product lookups and pricing, and a
 * purchase that reports back through a PaymentListener. It also covers permission checks with a
 * callback, key-based properties and the release of its resources.
 */
package app.pay.flow;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public interface PayService {

    String getPriceText(String productId);

    PaymentManager.ProductInfo queryProduct(String productId);

    void startPayment(Activity activity, String productId, boolean isSubscription, int payType, PaymentListener listener);

    boolean checkPermissions(Context context, ArrayList<String> permissions, ArrayList<String> permissionNotices, PaymentManager.PermissionCallback permissionCallback);

    String getProperty(String key);

    long getLongProperty(String key);

    void release();
}
