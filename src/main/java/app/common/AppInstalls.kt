package app.common

import android.content.Intent
import android.text.TextUtils
import e.c.a.z.d
import java.util.Objects

object AppInstalls {

    private const val TIKTOK_CLIENT_KEY = "YOUR_TIKTOK_CLIENT_KEY"

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    private val wxApiLazy = lazy {
        e.q.b.a.b.b.c.f0(AppContextHolder.appContext, WECHAT_APP_ID, false)
    }

    fun isInstalled(packageName: String): Boolean {
        return d.m0(AppContextHolder.appContext, packageName)
    }

    fun isWeiboInstalled(): Boolean {
        return isInstalled("com.sina.weibo")
    }

    fun isTikTokInstalled(): Boolean {
        if (!TextUtils.isEmpty(TIKTOK_CLIENT_KEY)) {
            Objects.requireNonNull(TIKTOK_CLIENT_KEY, "Null clientKey")
            d.f_3 = e.i.a.b.a.a_2(TIKTOK_CLIENT_KEY, null)
        }
        val ttApi = d.H(AppContextHolder.appContext)
        return (ttApi as e.i.a.b.a.h.a_2).a.any { (it as e.i.a.b.a.e.b).a() }
    }

    fun isWechatInstalled(): Boolean {
        return wxApiLazy.value.a()
    }

    fun launchApp(packageName: String) {
        val mContext = AppContextHolder.appContext
        if (d.m0(mContext, packageName)) {
            try {
                val intent: Intent? = mContext.packageManager.getLaunchIntentForPackage(packageName)
                mContext.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
