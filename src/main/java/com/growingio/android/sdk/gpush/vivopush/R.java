package com.growingio.android.sdk.gpush.vivopush;

public final class R {
    private R() {
    }
}
