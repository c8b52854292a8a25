// Stand-in for PlayerBase's com.kk.taurus.playerbase.event.OnErrorEventListener (library not served).
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    int ERROR_EVENT_COMMON = -88011;

    void onErrorEvent(int eventCode, Bundle bundle);
}
