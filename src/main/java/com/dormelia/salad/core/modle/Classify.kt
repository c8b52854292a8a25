/*
 * Moshi-mapped record of two required non-null strings, id and value, that is also Serializable as
 * a whole.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Classify(

    @Json(name = "id")
    val id: String,
    @Json(name = "value")
    val value: String

):Serializable
