/*
 * Describes a paged query for scene shots as a Moshi-serialized body; the generated adapter writes
 * each property under a JSON key identical to its name.
 */
package com.dormelia.salad.sceneryShot.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SceneShotRequest(
    @Json(name = "templateId") val templateId: String,
    @Json(name = "paragraphIndex") val paragraphIndex: Int,
    @Json(name = "sceneGroupId") val sceneGroupId: String,
    @Json(name = "frameType") val frameType: String,
    @Json(name = "pageIndex") val pageIndex: Int,
    @Json(name = "pageSize") val pageSize: Int
)
