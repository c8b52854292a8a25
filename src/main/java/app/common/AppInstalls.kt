/*
 * Checks whether apps are installed, through PackageManager or the WeChat and TikTok SDKs, and
 * launches an app by package name. Every method reads AppContextHolder.appContext, which must
 * already be set.
 */
package app.common

import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.Objects

object AppInstalls {

    private const val TIKTOK_CLIENT_KEY = "YOUR_TIKTOK_CLIENT_KEY"

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Created on the first isWechatInstalled call and reused afterwards.
     */
    private val wxApiLazy = lazy {
        WXAPIFactory.createWXAPI(AppContextHolder.appContext, WECHAT_APP_ID, false)
    }

    fun isInstalled(packageName: String): Boolean {
        return try {
            // Throws NameNotFoundException when the package is absent, which maps to false.
            AppContextHolder.appContext.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isWeiboInstalled(): Boolean {
        return isInstalled("com.sina.weibo")
    }

    fun isTikTokInstalled(): Boolean {
        // Initialises the SDK factory on every call when a client key is present, before creating
        // an API instance.
        if (!TextUtils.isEmpty(TIKTOK_CLIENT_KEY)) {
            Objects.requireNonNull(TIKTOK_CLIENT_KEY, "Null clientKey")
            TikTokOpenApiFactory.init(TikTokOpenConfig(TIKTOK_CLIENT_KEY))
        }
        val ttApi = TikTokOpenApiFactory.create(AppContextHolder.appContext)
        return ttApi.isAppInstalled()
    }

    fun isWechatInstalled(): Boolean {
        return wxApiLazy.value.isWXAppInstalled
    }

    fun launchApp(packageName: String) {
        val mContext = AppContextHolder.appContext
        // Nothing happens when the package is not installed; exceptions from starting the launch
        // intent are printed and swallowed.
        if (isInstalled(packageName)) {
            try {
                val intent: Intent? = mContext.packageManager.getLaunchIntentForPackage(packageName)
                mContext.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
