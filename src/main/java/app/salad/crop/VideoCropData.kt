package app.salad.crop

import java.io.Serializable

/**
 * 截取信息
 */
data class VideoCropData(
    var paragraphId: Int,
    var sceneId: Int,
    val contentUri: String,
    val duration: Float,
    val clipTime: Float,
    var cutFrom: Float,
    var cutTo: Float,
    var factor: Float
) : Serializable
