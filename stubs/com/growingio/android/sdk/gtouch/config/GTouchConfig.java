// Stand-in for GrowingTouch's configuration (com.growingio.android.sdk.gtouch.config.GTouchConfig), not served.
// Only the setters the app calls.
package com.growingio.android.sdk.gtouch.config;

/**
 * Each setter here ignores its argument and only returns this, while GrowingTouch's configuration
 * keeps the value.
 */
public class GTouchConfig {
    public GTouchConfig setPushEnable(boolean enable) {
        return this;
    }

    public GTouchConfig setEventPopupShowTimeout(long timeout) {
        return this;
    }

    public GTouchConfig setEventPopupEnable(boolean enable) {
        return this;
    }

    public GTouchConfig setUploadExceptionEnable(boolean enable) {
        return this;
    }

    public GTouchConfig setDebugEnable(boolean enable) {
        return this;
    }
}
