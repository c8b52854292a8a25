/*
 * Request body holding a list of photo IDs under the key photoIdList.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProjectStartUploadRequest(
    @Json(name = "photoIdList")
    val photoIdList: List<String>
) : Serializable
