// Stand-in for PlayerBase's com.kk.taurus.playerbase.log.PLog (library not served):
// the player's log switch; decoder errors go to logcat while it is on.
package com.kk.taurus.playerbase.log;

import android.util.Log;

public class PLog {
    public static boolean LOG_OPEN = true;

    public static void e(String tag, String msg) {
        if (LOG_OPEN) {
            Log.e(tag, msg);
        }
    }
}
