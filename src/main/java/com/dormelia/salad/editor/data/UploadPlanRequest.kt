/*
 * Request pairing an edited flag with a MoviePlan; the adapter requires both JSON keys.
 */
package com.dormelia.salad.editor.data

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadPlanRequest(
    @JvmField val edited: Boolean,
    @JvmField val moviePlan: MoviePlanResponse.MoviePlan
)
