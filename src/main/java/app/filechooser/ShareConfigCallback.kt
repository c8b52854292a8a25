/*
 * Handles the JSON share config a WebView script returns. It parses the config, records a share
 * click and shares the page as a WeChat webpage when WeChat is installed. It then binds the title
 * bar's right button to request the config again for the same url.
 */
package app.filechooser

import android.webkit.ValueCallback
import androidx.lifecycle.lifecycleScope
import app.common.AppInstalls
import e.a.a.a.log.AppLog
import app.share.IdleShareListener
import advance.statistic.AdvanceStatistic
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.dormelia.salad.core.R
import com.dormelia.salad.core.webview.SaladJsShareConfig
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.core.widgets.TitleView
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ShareConfigCallback<T>(
    private val activity: WebViewActivity,
    private val url: String
) : ValueCallback<T> {
    @Suppress("DEPRECATION")
    override fun onReceiveValue(value: T) {
        try {
            val adapter = Moshi.Builder().build().adapter(SaladJsShareConfig::class.java)
            // A non-String value throws ClassCastException and bad JSON throws in fromJson, and
            // both land in the catch below. A JSON null returns silently.
            val config = adapter.fromJson(value as String)
            config ?: return
            val title = config.title ?: ""
            val content = config.content ?: ""
            val imageUrl = config.imageUrl ?: ""
            // The try covers parsing and this launch call only; code inside the coroutine runs
            // later, outside it.
            activity.lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    AdvanceStatistic.dispatchEvent("H5_page_share", mapOf("action" to "Click"))
                    if (AppInstalls.isWechatInstalled()) {
                        val wechat = ShareSDK.getPlatform(Wechat.NAME)
                        // Without a platform the share is skipped, but the button is still rebound
                        // below.
                        if (wechat != null) {
                            wechat.platformActionListener = IdleShareListener()
                            val params = Platform.ShareParams()
                            params.setUrl(url)
                            params.shareType = Platform.SHARE_WEBPAGE
                            params.title = title
                            params.text = content
                            if (imageUrl.isNotEmpty()) {
                                params.setImageUrl(imageUrl)
                            }
                            wechat.share(params)
                        }
                    }
                    // Bound only after a config arrives; each tap requests it again with the same
                    // url.
                    activity.findViewById<TitleView>(R.id.tbWebView).setOnRightButtonClick {
                        WebViewActivity.requestShareConfig(activity, url)
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.error(activity.activityName, "getShareConfig", e)
        }
    }
}
