package app.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import com.dormelia.salad.core.R
import com.dormelia.salad.core.exceptions.NotFoundMarketException
import com.hjq.toast.ToastUtils
import app.crash.CrashReporter

/**
 * 打开市场
 */
object MarketUtils {

    private val MARKET_PACKAGES = listOf(
        "com.xiaomi.market",
        "com.meizu.mstore",
        "com.bbk.appstore",
        "com.oppo.market",
        "com.huawei.appmarket",
        "zte.com.market",
        "com.sec.android.app.samsungapps",
        "com.android.vending",
        "com.qihoo.appstore",
        "com.coolapk.market",
        "com.tencent.android.qqdownloader",
        "com.pp.assistant",
        "com.wandoujia.phoenix2",
        "com.UCMobile"
    )

    fun openMarket(
        context: Context,
        packageName: String? = try {
            // This default argument looks up the caller's own package name; a
            // NameNotFoundException yields null, and openMarket then returns without doing
            // anything.
            context.packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        },
        vendingOnly: Boolean = false
    ) {
        packageName ?: return
        val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setData(Uri.parse("market://details?id=${packageName}"))
        val pm = context.packageManager
        var marketIntent: Intent? = null
        // The same intent object is reused, with its package set for each candidate, and breaking
        // keeps the winning package set. A store counts only when exactly one activity matches.
        // With vendingOnly, only com.android.vending is tried and there is no fallback.
        for (marketPackage in (if (vendingOnly) listOf("com.android.vending") else MARKET_PACKAGES)) {
            intent.setPackage(marketPackage)
            val activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (activityList.size == 1) {
                marketIntent = intent
                break
            }
        }
        if (!vendingOnly && marketIntent == null) {
            intent.setPackage(null)
            val activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            marketIntent = if (activityList.isNotEmpty()) intent else null
        }

        if (marketIntent != null) {
            try {
                context.startActivity(marketIntent)
            } catch (e: Exception) {
                // A failed launch is reported to CrashReporter rather than rethrown.
                CrashReporter.reportException(NotFoundMarketException(e.message))
            }
        } else {
            CrashReporter.reportException(NotFoundMarketException())
            val messageRes = R.string.not_found_market
            ToastUtils.checkToastState()
            try {
                ToastUtils.checkToastState()
                ToastUtils.show(ToastUtils.toast.view.context.resources.getText(messageRes))
            } catch (throwable: Resources.NotFoundException) {
                // If the text cannot be loaded through the toast view's resources, the resource id
                // number is shown as text instead.
                ToastUtils.show(messageRes.toString())
            }
        }
    }
}
