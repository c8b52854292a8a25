/*
 * Moshi-mapped pair of Int times, purchaseTime and expireTime, each 0 when its key is missing; it
 * is also Serializable.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Coupon(

    @Json(name = "purchaseTime")
    val purchaseTime: Int = 0,
    @Json(name = "expireTime")
    val expireTime: Int = 0
):Serializable
