// Stand-in for GrowingIO GPush core's push channel type (not served); the app only receives it.
package com.growingio.android.sdk.gpush.core;

public final class PushChannel {
    private PushChannel() {
    }
}
