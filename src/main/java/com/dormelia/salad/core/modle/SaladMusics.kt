/*
 * Models a music list for Moshi, holding a total and Music entries. Every property has a default,
 * so a missing key becomes 0, an empty string or an empty list.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SaladMusics(
    @Json(name = "total")
    val total: Int = 0,
    @Json(name = "musics")
    val musics: List<Music> = emptyList()
) {
    @JsonClass(generateAdapter = true)
    data class Music(
        @Json(name = "id")
        val id: String = "",
        @Json(name = "name")
        val name: String = "",
        @Json(name = "url")
        val url: String = "",
        @Json(name = "icon")
        val icon: String = "",
        @Json(name = "duration")
        val duration: Int = 0
    )
}
