/*
 * A PayChannel that reports no support for any config and does nothing when launched.
 */
package app.pay.config;

import android.app.Application;
import android.content.Context;

public class NoopPayChannel implements PayChannel {
    @Override
    public boolean checkSupport(Application application, Object info) {
        return false;
    }

    @Override
    public void launch(Context context, String productId, PayOption... options) {

    }
}
