/*
 * Request body for one photo: a time value, pixel width and height, a photo string and its ID,
 * each under the JSON key of the same name.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProjectUploadPhotoRequest(
    @Json(name = "dateTime")
    val dateTime: Long,
    @Json(name = "width")
    val width: Int,
    @Json(name = "height")
    val height: Int,
    @Json(name = "photo")
    val photo: String,
    @Json(name = "photoId")
    val photoId: String
) : Serializable
