// Stand-in for GrowingIO 2.x's entry point (com.growingio.android.sdk.collection.GrowingIO), not served.
// Only the members the app calls.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO extends AbstractGrowingIO {
    /**
     * Nothing is started here and both arguments are ignored, unlike the GrowingIO SDK, which
     * starts tracking.
     */
    public static GrowingIO startWithConfiguration(Application application, AbstractConfiguration configuration) {
        return (GrowingIO) instance;
    }
}
