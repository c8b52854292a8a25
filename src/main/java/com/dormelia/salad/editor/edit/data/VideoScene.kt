/*
 * Serializable data holders for a scene with id, label, level, a start/end range and pictures,
 * each an image or video with a duration and cut bounds.
 */
package com.dormelia.salad.editor.edit.data

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VideoScene(
    val id: Int = 0,
    val label: String = "",
    val level: Int = 0,
    val startIndex: Double = 0.0,
    val endIndex: Double = 0.0,
    val pictures: List<Picture> = emptyList()
) : Serializable {

    @Keep
    data class Picture(
        val id: Int = 0,
        var path: String = "",
        val duration: Double = 1.0,
        val isVideo: Boolean = false,
        val cutFrom: Double = 0.0,
        val cutTo: Double = 0.0
    ) : Serializable
}
