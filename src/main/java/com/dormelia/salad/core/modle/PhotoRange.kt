package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * How many photos a template takes, from min to max (read by the album picker).
 */
@JsonClass(generateAdapter = true)
data class PhotoRange(
    @Json(name = "min")
    val min: Int = 0,
    @Json(name = "max")
    val max: Int = 0
) : Serializable
