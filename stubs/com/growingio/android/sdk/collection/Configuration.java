// Stand-in for GrowingIO 2.x's Configuration (com.growingio.android.sdk.collection), not served.
// Only the members the app calls.
package com.growingio.android.sdk.collection;

public class Configuration extends AbstractConfiguration {
    /**
     * Both of these flags are ignored here, whereas the GrowingIO SDK applies them.
     */
    public Configuration setTestMode(boolean testMode) {
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        return this;
    }
}
