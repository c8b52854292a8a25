/*
 * Holds a total and a list of video resources, with defaults used when JSON omits either field.
 */
package com.dormelia.salad.core.modle

import com.dormelia.salad.core.modle.movieplan.Resource
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SceneryVideosData(var total: Int = 0,
                             var movieVideos: List<Resource> = listOf(),) : Serializable
