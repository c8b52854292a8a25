package app.pay.net;

import android.app.Application;

import e.e.c.i;

public class NetConfig {
    public static boolean initialized = false;
    public static byte[] lock = new byte[0];
    public static i requestQueue;

    public static Application application;
}
