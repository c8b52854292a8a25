// Stand-in for the maker's statistics SDK device helper (us.renbenix.bigdata.utils.BDLocalUtils), not served.
// Only the members the app calls: the device id (eid) is a random id kept in the app's preferences, the
// Android id comes from Settings.Secure, and there is no advertising id (no Play services here).
package us.renbenix.bigdata.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class BDLocalUtils {
    private BDLocalUtils() {
    }

    public static synchronized String getEid(Context context) {
        if (context == null) return null;
        SharedPreferences sp = context.getSharedPreferences("bd_local", Context.MODE_PRIVATE);
        String eid = sp.getString("eid", null);
        if (eid == null) {
            eid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("eid", eid).apply();
        }
        return eid;
    }

    public static String getAndroidId(Context context) {
        if (context == null) return null;
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAdvertiserId(Context context) {
        return "";
    }
}
