/*
 * Holds a list of tags, mapped to JSON by Moshi and open to Java serialization.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ToBeSelect(
    @Json(name = "tags") val tags: List<Tag> = emptyList()
) : Serializable
