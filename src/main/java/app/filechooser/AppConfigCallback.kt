/*
 * Parses a JSON string handed to this WebView value callback into a SaladJsAppConfig with Moshi,
 * then applies it to the activity's title bar. A non-empty title replaces the bar's title. When
 * canShare is true, the bar's right button is shown and calls WebViewActivity.requestShareConfig
 * with the stored url. The UI changes run in the activity's lifecycleScope on the Main dispatcher.
 * Any exception thrown while parsing is logged through AppLog instead of being thrown.
 */
package app.filechooser

import android.webkit.ValueCallback
import androidx.lifecycle.lifecycleScope
import e.a.a.a.log.AppLog
import com.dormelia.salad.core.R
import com.dormelia.salad.core.webview.SaladJsAppConfig
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.core.widgets.TitleView
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppConfigCallback(private val activity: WebViewActivity, private val url: String) :
    ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        try {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(SaladJsAppConfig::class.java)
            // A null value fails the !! and is logged below; a null parse result makes the run
            // block do nothing.
            val appConfig = jsonAdapter.fromJson(value!!)
            appConfig?.run {
                val title = this.title
                // A missing canShare field counts as false, so the share button stays hidden.
                val canShare = this.canShare ?: false
                activity.lifecycleScope.launch {
                    withContext(Dispatchers.Main) {
                        if (!title.isNullOrEmpty()) {
                            activity.findViewById<TitleView>(R.id.tbWebView).setTitle(title)
                        }
                        if (canShare) {
                            activity.findViewById<TitleView>(R.id.tbWebView)
                                .showRightButton()
                            activity.findViewById<TitleView>(R.id.tbWebView)
                                .setOnRightButtonClick {
                                    WebViewActivity.requestShareConfig(activity, url)
                                }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.error(activity.activityName, "getAppConfig", e)
        }
    }
}
