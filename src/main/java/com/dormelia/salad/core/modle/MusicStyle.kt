/*
 * Holds an icon, an id and a value for a music style; each defaults to an empty string, and the
 * class is Serializable.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class MusicStyle(
    @Json(name = "icon")
    val icon: String = "",
    @Json(name = "id")
    val id: String = "",
    @Json(name = "value")
    val value: String = ""
) : Serializable
