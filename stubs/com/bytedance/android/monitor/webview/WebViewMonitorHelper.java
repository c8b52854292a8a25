// Stand-in for the WebView monitor SDK's helper (com.bytedance.android.monitor.webview.WebViewMonitorHelper), not
// served. A plain stand-in: only the members the app calls; page loads are written to the Android log, nothing is
// reported.
package com.bytedance.android.monitor.webview;

import android.util.Log;
import android.webkit.WebView;

public final class WebViewMonitorHelper {
    private static final WebViewMonitorHelper INSTANCE = new WebViewMonitorHelper();

    private WebViewMonitorHelper() {
    }

    public static WebViewMonitorHelper getInstance() {
        return INSTANCE;
    }

    public void onLoadUrl(WebView webView, String url) {
        Log.d("WebViewMonitor", "load " + url);
    }
}
