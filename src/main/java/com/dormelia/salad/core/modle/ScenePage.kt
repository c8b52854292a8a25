package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 场景分页的Model
 *
 */
@JsonClass(generateAdapter = true)
data class ScenePage(
        @Json(name = "page") val page: Int,
        @Json(name = "size") val size: Int
)
