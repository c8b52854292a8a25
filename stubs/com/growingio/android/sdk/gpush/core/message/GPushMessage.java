// Stand-in for GrowingIO GPush core's message base type (not served).
package com.growingio.android.sdk.gpush.core.message;

public abstract class GPushMessage {
}
