/*
 * Mutable payment settings shared through the single INSTANCE. Channels start null, state starts
 * at 0 and initialized starts false until callers fill them.
 */
package app.pay.config;

import android.content.Context;
import android.util.SparseArray;

public final class PayConfig {

    public static final PayConfig INSTANCE = new PayConfig();

    public Context context;
    public FlagConfig flagConfig;
    public SparseArray<PayChannel> channels;
    public int state;
    public boolean initialized;

    public PayConfig() {
        channels = null;
        state = 0;
        initialized = false;
    }
}
