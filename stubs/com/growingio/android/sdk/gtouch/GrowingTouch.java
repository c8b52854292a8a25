// Stand-in for GrowingIO's GrowingTouch (in-app pop-ups and push, com.growingio.android.sdk.gtouch), not served.
// Only the member the app calls.
package com.growingio.android.sdk.gtouch;

import android.app.Application;

import com.growingio.android.sdk.gtouch.config.GTouchConfig;

public final class GrowingTouch {
    private GrowingTouch() {
    }

    /**
     * This stub does nothing, while GrowingTouch starts its pop-ups and push here.
     */
    public static void startWithConfig(Application application, GTouchConfig config) {
    }
}
