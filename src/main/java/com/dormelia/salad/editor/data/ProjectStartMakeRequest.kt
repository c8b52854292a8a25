/*
 * Describes a make request as a frame type string plus a list of photos, each carrying timing,
 * size and identity fields. @JsonClass marks both classes for Moshi adapters, and both are also
 * java.io.Serializable.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * 制作参数
 */
@JsonClass(generateAdapter = true)
data class ProjectStartMakeRequest(
    @Json(name = "frameType")
    val frameType: String,
    @Json(name = "photos")
    val photos: List<Photo>
) : Serializable {

    @JsonClass(generateAdapter = true)
    data class Photo(
        @Json(name = "cutFrom")
        val cutFrom: Double,
        @Json(name = "dateTime")
        val dateTime: Long,
        @Json(name = "duration")
        val duration: Double,
        @Json(name = "width")
        val width: Int,
        @Json(name = "height")
        val height: Int,
        @Json(name = "id")
        val id: String,
        @Json(name = "mediaType")
        val mediaType: String,
        @Json(name = "modificationDate")
        val modificationDate: Long,
        @Json(name = "originHeight")
        val originHeight: Int,
        @Json(name = "originWidth")
        val originWidth: Int
    ) : Serializable

    /**
     * Candidate frameType values; the field itself is a plain String, so nothing here stops other
     * values from being set.
     */
    companion object {
        const val HORIZONTAL = "horizontal"
        const val VERTICAL = "vertical"
    }
}
