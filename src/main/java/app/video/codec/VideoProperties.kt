/*
 * Holds a video's width, height and duration as plain values.
 */
package app.video.codec

data class VideoProperties(
    val width: Int,
    val height: Int,
    val duration: Long
)
