/*
 * Holds a tag's name and its string items; it is Java-serializable and mapped to JSON by a
 * generated Moshi adapter.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Tag(
    @Json(name = "items")
    val items: List<String>,
    @Json(name = "name")
    val name: String
):Serializable
