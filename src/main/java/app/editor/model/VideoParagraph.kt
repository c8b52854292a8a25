package app.editor.model

import com.dormelia.salad.editor.edit.data.VideoScene
import java.io.Serializable

/**
 * 视频片段
 *
 */
data class VideoParagraph(
    val id: Int = 0,
    val startIndex: Double = 0.0,
    val endIndex: Double = 0.0,
    val expandScenes: List<VideoScene> = emptyList(),
    val closeScene: VideoScene,
    val clipTime: Double = 0.0,
) : Serializable
