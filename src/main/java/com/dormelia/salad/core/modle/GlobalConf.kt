/*
 * Carries two nullable integer switches read from the JSON keys coupon_on and login_on, each
 * defaulting to 0.
 */
package com.dormelia.salad.core.modle

import androidx.annotation.Keep

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class GlobalConf(
        @Json(name = "coupon_on")
        val couponOn: Int? = 0,
        @Json(name = "login_on")
        val loginOn: Int? = 0,
) : Serializable {

    fun shouldLogin(): Boolean {
        // Only the value 1 enables login; null, 0 and any other number give false.
        return loginOn != null && loginOn == 1
    }
}
