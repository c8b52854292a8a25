package app.pay.net;

import android.app.Application;

import com.android.volley.RequestQueue;

public class NetConfig {
    public static boolean initialized = false;
    public static byte[] lock = new byte[0];
    public static RequestQueue requestQueue;

    public static Application application;

    public static String host = "";
    public static String appKey = "";
}
