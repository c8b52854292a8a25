/*
 * Contract for a payment channel: check support against a config object, then launch a purchase
 * for a product id.
 */
package app.pay.config;

import android.app.Application;
import android.content.Context;

public interface PayChannel {

    boolean checkSupport(Application application, Object config);

    void launch(Context context, String productId, PayOption... options);
}
