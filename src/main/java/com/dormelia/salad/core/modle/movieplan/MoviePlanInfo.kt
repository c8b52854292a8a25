/*
 * Describes a movie plan as immutable JSON model classes: music and shader asset URLs, an output
 * frame size, and numbered paragraphs, each holding numbered resources with from, to and time
 * values. Every property has a default, so a missing key gives an empty string, zero or empty
 * list. Moshi generates an adapter for each class, and @Keep keeps the classes when code is
 * shrunk.
 */
package com.dormelia.salad.core.modle.movieplan

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class MoviePlanInfo(
    val musicAssetsUrl: String = "",
    val outputFrameSize: OutputFrameSize = OutputFrameSize(),
    val resourceDisplayInfo: ResourceDisplayInfo = ResourceDisplayInfo(),
    val shaderAssetsUrl: String = "",
    val v: String = "",
) {
    @Keep
    @JsonClass(generateAdapter = true)
    data class OutputFrameSize(
        val height: Int = 0,
        val width: Int = 0
    )

    @Keep
    @JsonClass(generateAdapter = true)
    data class ResourceDisplayInfo(
        val paragraphs: List<Paragraph> = emptyList()
    ) {
        @Keep
        @JsonClass(generateAdapter = true)
        data class Paragraph(
            val index: Int = 0,
            val resources: List<Resource> = emptyList()
        ) {
            @Keep
            @JsonClass(generateAdapter = true)
            data class Resource(
                val from: Double = 0.0,
                val index: Int = 0,
                val time: Double = 0.0,
                val to: Double = 0.0,
            )
        }
    }
}
