// Stand-in for PlayerBase's com.kk.taurus.playerbase.config.PlayerLibrary (library not served):
// holds the application context the decoders open their sources with.
package com.kk.taurus.playerbase.config;

import android.content.Context;

public class PlayerLibrary {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
