/*
 * Holds the parameters of a payment request and fills unset fields with defaults when it is
 * constructed. These defaults include an eid read from the app context and a map of common and
 * device parameters.
 */
package com.dormelia.salad.core.pay

import androidx.annotation.Keep
import app.config.AppConfig
import app.common.AppContextHolder
import app.common.DeviceIdUtils
import java.io.Serializable
import us.renbenix.bigdata.utils.BDLocalUtils

@Keep
class SaladPayBean(
    val userId: String = "",
    val token: String = "",
    val eid: String = BDLocalUtils.getEid(AppContextHolder.appContext) ?: "",
    val purchaseTag: String = "c360_vip",
    val productId: String = "",
    val paySecretKey: String = "YOUR_PAY_SECRET_KEY",
    val isSubscribe: Boolean = true,
    val commParam: HashMap<String, String> = HashMap<String, String>().apply {
        /**
         * This default runs on every construction. The three device entries are put after the
         * common params, so they replace any keys with the same names that addCommonParams added.
         */
        AppConfig.addCommonParams(this)
        put("oaid", DeviceIdUtils.oaid)
        put("imei", DeviceIdUtils.getImei())
        put("androidId", DeviceIdUtils.androidId)
    }
) : Serializable
