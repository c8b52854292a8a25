/*
 * Serializable track holding a duration, paragraphs and a videoType code: TYPE_LANDSCAPE (1,
 * default) or TYPE_PORTRAIT (2).
 */
package app.editor.model

import java.io.Serializable

/**
 * 视频轨道
 *
 */
data class VideoTrack(
    val id: Int = 0,
    val duration: Double = 0.0,
    val videoType: Int = TYPE_LANDSCAPE,
    val videoParagraphs: List<VideoParagraph> = listOf(),
) : Serializable {
    companion object {
        const val TYPE_LANDSCAPE: Int = 1
        const val TYPE_PORTRAIT: Int = 2
    }
}
