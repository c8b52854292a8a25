/*
 * Shows a web page in an embedded WebView under a title bar, taking the URL and title from intent
 * extras. onCreate reads the extras, wires the title bar, installs SaladWebViewClient and a chrome
 * client, sets up the WebView and loads the page. The client shows a loading dialog when a page
 * starts, then dismisses it when the page finishes and asks the page for its app config by
 * evaluating script. requestShareConfig asks for the share config the same way. Back presses walk
 * the WebView history before closing the activity.
 */
package com.dormelia.salad.core.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.widgets.TitleView
import com.chenenyu.router.annotation.Route
import kotlinx.coroutines.launch
import app.touch.AppInfo
import e.a.a.a.log.AppLog
import advance.statistic.AdvanceStatistic
import app.filechooser.AppConfigCallback
import app.filechooser.FileChooser
import app.filechooser.ShareConfigCallback
import support.ui.kit.ext.applyInsets
import support.ui.kit.ext.showLoading

@Route("salad://webPage")
class WebViewActivity : CoreActivity(R.layout.webview_activity) {

    /**
     * The lookup is deferred to first use, so webView must not be read before the layout is
     * inflated; NONE skips locking, so reads are expected on the main thread only.
     */
    private val webViewLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<WebView>(R.id.webView) }
    /**
     * Set from the "urlString" extra in onCreate, and left empty when the extra is absent.
     */
    var urlString: String = ""

    private val webView: WebView by webViewLazy

    /**
     * Created with the activity, before onCreate runs; the chrome client fills in its accept type
     * and callback for each chooser request.
     */
    val fileChooser = FileChooser(this)

    override fun onSafeInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<TitleView>(R.id.tbWebView)?.applyInsets(
            left = left,
            top = top,
            right = right,
            bottom = bottom
        )
    }

    /**
     * After two link hops, the first two back presses go back through the page history and only
     * the third closes the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras fall back to an empty string, and an empty title lets onReceivedTitle show
        // the page's own title instead.
        urlString = intent?.extras?.getString("urlString") ?: ""
        val title: String = intent?.extras?.getString("title") ?: ""

        val titleView = findViewById<TitleView>(R.id.tbWebView)

        titleView.setTitle(title)
        titleView.setOnBackIconClick {
            onBackPressed()
        }

        titleView.hideRightButton()

        webView.webViewClient = SaladWebViewClient(this)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, t: String?) {
                // The page title is only shown when no title was passed in
                if (title.isEmpty()) findViewById<TitleView>(R.id.tbWebView).setTitle(t ?: "")
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Only the first accepted MIME type is kept, or null when the page sends none.
                fileChooser.acceptType = fileChooserParams?.acceptTypes?.getOrNull(0)
                fileChooser.uploadCallback = filePathCallback
                // The camera permission request is skipped when permissionLauncher is null.
                fileChooser.permissionLauncher?.launch(Manifest.permission.CAMERA)
                // Returning true tells the WebView that the app handles this request and will
                // answer filePathCallback itself.
                return true
            }
        }

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // With versionName 2.0 the agent gains the suffix " [Salad Android(2.0)]", which pages can
        // use to detect this app.
        settings.userAgentString = "${settings.userAgentString} [Salad Android(${AppInfo.versionName})]"
        settings.domStorageEnabled = true

        WebView.setWebContentsDebuggingEnabled(false)

        // Page scripts reach the bridge object under the name SaladAndroid.
        webView.addJavascriptInterface(SaladJsBridge(), "SaladAndroid")
        webView.loadUrl(urlString)
        AdvanceStatistic.instance.reportElementAction("H5_page_share", mapOf("action" to "Show"))
    }

    class SaladWebViewClient(private val activity: WebViewActivity) : WebViewClient() {

        /**
         * Runs on every finished load, so getAppConfig() is evaluated again after each navigation,
         * with that page's url passed on to AppConfigCallback.
         */
        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)
            activity.lifecycleScope.launch {
                activity.loadingDialog?.dismiss()
                activity.findViewById<WebView>(R.id.webView).evaluateJavascript("getAppConfig()", AppConfigCallback(activity, url))
            }
        }

        // Hands weixin:// links over to the app that handles them
        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Any other URL returns false, so the WebView loads it itself; this includes a
            // matching link whose launch failed and was only logged.
            var result = false
            if (url?.startsWith("weixin://") == true) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                    result = true
                } catch (e: Exception) {
                    AppLog.error(activity.activityName, "start weixin", e)
                }
            }
            return result
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            activity.lifecycleScope.launch {
                // Redirects can fire onPageStarted several times before a finish, and this check
                // keeps a second dialog from stacking on the first.
                if (activity.loadingDialog?.isShowing != true) {
                    activity.loadingDialog = activity.showLoading()
                }
            }
        }

        // The only choice offered is to cancel the load; the certificate error is never bypassed
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError
        ) {
            // Only the primary error picks the message, and any unlisted code falls back to the
            // generic text.
            val messageId = when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> R.string.open_ssl_notyetvalid
                SslError.SSL_EXPIRED -> R.string.open_ssl_expired
                SslError.SSL_IDMISMATCH -> R.string.open_ssl_mismatched
                SslError.SSL_UNTRUSTED -> R.string.open_ssl_untrusted
                else -> R.string.open_ssl_error
            }

            val dialog = MaterialAlertDialog()
            dialog.setTitle(R.string.open_ssl_warning)
            dialog.setMessage(messageId)
            // The user has to press the button, which cancels the load before the dialog closes.
            dialog.cancelOnTouchOutside = false
            dialog.setPositiveButton(R.string.open_ssl_ok) { _, d ->
                handler?.cancel()
                d.dismiss()
            }
            dialog.show(activity.supportFragmentManager, "SaladSSLAlert")
        }
    }

    companion object {

        fun start(activity: Activity, urlString: String, title: String?) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("urlString", urlString)
            // A null title is stored as empty, matching the fallback in onCreate.
            intent.putExtra("title", title ?: "")
            activity.startActivity(intent)
        }

        /**
         * Clears the right button's click handler, then asks the page for its share config and
         * hands the result and cb to ShareConfigCallback.
         */
        fun requestShareConfig(activity: WebViewActivity, cb: String) {
            activity.findViewById<TitleView>(R.id.tbWebView).setOnRightButtonClick(null)
            activity.findViewById<WebView>(R.id.webView).evaluateJavascript(
                "getShareConfig()", ShareConfigCallback(activity, cb)
            )
        }
    }
}
