/*
 * Static network settings and a Volley request queue that the pay requests share. getRequestQueue
 * holds the lock while it builds the queue once, with no cache, over a SecureRequest stack. It
 * falls back to a plain HurlStack if that constructor throws, and starts the queue before
 * returning it.
 */
package app.pay.net;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class NetConfig {
    public static boolean initialized = false;
    public static byte[] lock = new byte[0];
    public static RequestQueue requestQueue;

    public static Application application;

    public static String host = "";
    public static String appKey = "";

    /** The pay requests' queue, made on first use over SecureRequest's SSL stack. */
    public static RequestQueue getRequestQueue() {
        synchronized (lock) {
            // The queue is rebuilt if requestQueue is null, even after initialized has been set.
            if (!initialized || requestQueue == null) {
                BaseHttpStack stack;
                try {
                    stack = new SecureRequest();
                } catch (Exception e) {
                    stack = new HurlStack();
                }
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
                requestQueue.start();
                initialized = true;
            }
            return requestQueue;
        }
    }
}
