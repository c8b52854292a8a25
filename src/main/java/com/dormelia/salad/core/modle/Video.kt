/*
 * Holds a video's cover, name, play URL and tag as four required strings, read and written by
 * VideoJsonAdapter.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Video(
    @Json(name = "cover")
    val cover: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "playUrl")
    val playUrl: String,
    @Json(name = "tag")
    val tag: String,
) : Serializable
