// Stand-in for PlayerBase's com.kk.taurus.playerbase.event.BundlePool (library not served):
// hands out the Bundle that carries an event's arguments.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public class BundlePool {
    /**
     * This stub makes a new Bundle on every call, while PlayerBase hands out Bundles from a small
     * pool it reuses.
     */
    public static Bundle obtain() {
        return new Bundle();
    }
}
