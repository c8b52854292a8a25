/*
 * Turns a content URI or a file path into a bitmap, and probes a video file's display size and
 * length with MediaMetadataRetriever.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Decodes the plan's images and reads a video's size and length.
 */
object BitmapUtils {

    /** Width and height in pixels, duration in microseconds. */
    data class VideoInfo(val width: Int, val height: Int, val duration: Long)

    /**
     * Gives null when the context is null or the resolver gives no stream; use closes the stream
     * after decoding.
     */
    fun decodeBitmapFromUri(context: Context?, uri: Uri): Bitmap? =
        context?.contentResolver?.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }

    fun decodeBitmapFromPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    fun probeVideo(path: String): VideoInfo {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            // Missing or non-numeric metadata reads as 0.
            fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            val rotation = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            val width = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            val height = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            // The metadata is in milliseconds: 2500 becomes 2,500,000 microseconds.
            val duration = read(MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000
            // A quarter turn swaps the sides: 1920x1080 at rotation 90 gives 1080x1920, while 0
            // and 180 keep them as they are.
            return if (rotation % 180 == 0L) VideoInfo(width, height, duration) else VideoInfo(height, width, duration)
        } finally {
            // Runs even when setDataSource throws, so the retriever is always released.
            retriever.release()
        }
    }
}
