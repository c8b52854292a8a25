/*
 * Holds a list of Template entries and a list of ClassifyListItem entries; both default to empty
 * lists and the holder is Serializable.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Templates(
    @Json(name = "templates")
    val templates: List<Template> = arrayListOf(),
    @Json(name = "classifyList")
    val classifyList: List<ClassifyListItem> = arrayListOf()
) : Serializable
