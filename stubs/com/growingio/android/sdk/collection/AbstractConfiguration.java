// Stand-in for GrowingIO 2.x's configuration base class (com.growingio.android.sdk.collection), not served.
// Only the members the app calls.
package com.growingio.android.sdk.collection;

public class AbstractConfiguration {
    /**
     * The channel is ignored here, whereas the GrowingIO SDK records it.
     */
    public AbstractConfiguration setChannel(String channel) {
        return this;
    }
}
