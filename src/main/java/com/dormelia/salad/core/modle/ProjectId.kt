/*
 * Holds one optional project identifier, defaulting to empty, serializable and JSON-mapped.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProjectId(
    @Json(name = "projectId") var projectId: String?=""
):Serializable
