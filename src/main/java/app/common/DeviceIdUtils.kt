/*
 * Holds device identifiers as shared mutable state. The Android ID is read fresh on each access.
 * imei and oaid sit in fields that other code fills in, such as OaidListener writing oaid once the
 * identifier SDK reports back.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import us.renbenix.bigdata.utils.BDLocalUtils

object DeviceIdUtils {
    //大数据获取的uuid
    val androidId: String
        /**
         * A custom getter with no backing field, so every read calls BDLocalUtils again; a null
         * result becomes an empty string.
         */
        @SuppressLint("HardwareIds") get() = BDLocalUtils.getAndroidId(AppContextHolder.appContext) ?: ""

    // 稍后初始化
    var imei = ""
    var oaid = ""

    fun getImei(context: Context = AppContextHolder.appContext): String {
        // The value is cached only once it is non-empty, so an empty result is looked up again on
        // the next call.
        if (imei.isNotEmpty()) return imei
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (telephonyManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            imei = runCatching {
                ""
            }.getOrNull() ?: ""
        } else {
            imei = ""
        }
        return imei
    }
}
