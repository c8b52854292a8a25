// Stand-in for the maker's own statistics SDK entry point (us.renbenix.bigdata.BDStatistics), which is not
// served and whose upload server cannot be reached here. Only the members the app calls; events are written to
// the Android log instead of being uploaded.
package us.renbenix.bigdata;

import android.app.Application;
import android.util.Log;

import us.renbenix.bigdata.config.BDConfig;

public final class BDStatistics {
    private static final String TAG = "BDStatistics";

    public static boolean DEBUG = false;

    private BDStatistics() {
    }

    public static void init(Application application) {
    }

    public static void setUpdateEnable(boolean enable) {
    }

    public static void intiConfig(BDConfig bdConfig) {
    }

    public static void onStart() {
        Log.d(TAG, "onStart");
    }

    public static void onEvent(String event, String value) {
        Log.d(TAG, "onEvent " + event + " " + value);
    }
}
