/*
 * Describes one template as read from JSON, carrying its cover, music and video fields, photo
 * count and range, tags and nested groups, and implements Serializable so an instance can be
 * passed whole; that works only if every nested value, including each element of frames, is
 * serializable too.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * The generated adapter fills any key missing from the JSON with the constructor default, so an
 * absent photoRange becomes PhotoRange(0, 0) and absent lists become empty.
 */
@JsonClass(generateAdapter = true)
data class Template(
    @Json(name = "classify")
    val classify: List<Classify> = listOf(),
    @Json(name = "cover")
    val cover: String = "",
    @Json(name = "duration")
    val duration: Double = 0.0,
    @Json(name = "effectFrame")
    val effectFrame: List<String> = listOf(),
    @Json(name = "frames")
    val frames: List<Any> = listOf(),
    @Json(name = "id")
    val id: String = "",
    @Json(name = "isFree")
    val isFree: Boolean = false,
    @Json(name = "manageTags")
    val manageTags: List<String> = listOf(),
    @Json(name = "music")
    val music: String = "",
    @Json(name = "photoNum")
    val photoNum: Int = 0,
    @Json(name = "photoRange")
    val photoRange: PhotoRange = PhotoRange(0, 0),
    @Json(name = "productCoverTime")
    val productCoverTime: Double = 0.0,
    @Json(name = "tags")
    val tags: List<String> = listOf(),
    @Json(name = "tip")
    val tip: String = "",
    @Json(name = "title")
    val title: String = "",
    @Json(name = "toBeSelect")
    val toBeSelect: ToBeSelect = ToBeSelect(),
    @Json(name = "videos")
    val videos: List<Video> = listOf(),
    @Json(name = "rdCode")
    val rdCode: Int = 0,
    @Json(name = "sceneGroups")
    val sceneGroups: List<SceneGroup> = listOf(),
    @Json(name = "coverVideo")
    val coverVideo: String = ""
) : Serializable {
}
