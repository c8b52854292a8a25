/*
 * Moshi-mapped item of four strings, cover, icon, id and value, each empty when its key is absent;
 * it is also Serializable.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ClassifyListItem(

    @Json(name = "cover")
    val cover: String = "",
    @Json(name = "icon")
    val icon: String = "",
    @Json(name = "id")
    val id: String = "",
    @Json(name = "value")
    val value: String = ""
):Serializable
