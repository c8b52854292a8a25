/*
 * Sends every loadUrl call, with or without extra headers, to a monitoring hook and then to the
 * normal WebView load. The hook runs inside runCatching, so any exception it throws is discarded
 * and the page still loads.
 */
package com.dormelia.salad.core.monitor

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import com.bytedance.android.monitor.webview.WebViewMonitorHelper

class SaladWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun loadUrl(url: String) {
        runCatching {
            WebViewMonitorHelper.getInstance().onLoadUrl(this, url)
        }
        super.loadUrl(url)
    }

    /**
     * Only the url goes to the hook; the extra headers go only to the real load.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        runCatching {
            WebViewMonitorHelper.getInstance().onLoadUrl(this, url)
        }
        super.loadUrl(url, additionalHttpHeaders)
    }
}
