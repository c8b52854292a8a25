// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib), an attribution service that cannot be reached
// here. Only the members the app calls; nothing is sent and no attribution ever arrives.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void start(Context context) {
    }

    /** The listener is the SDK's request listener; nothing is sent, so it is never called. */
    public void logEvent(Context context, String eventName, java.util.Map<String, Object> eventValues, Object listener) {
    }
}
