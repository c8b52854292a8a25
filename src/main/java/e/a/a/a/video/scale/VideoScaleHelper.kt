package e.a.a.a.video.scale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Scales a video down for the editor through [VideoScaleCoroutine] (FFmpeg), off the main thread.
 */
class VideoScaleHelper {

    suspend fun scaleVideo(srcWidth: Int, srcHeight: Int, videoDimension: Int, src: String, target: String) =
        withContext(Dispatchers.IO) {
            VideoScaleCoroutine(srcWidth, srcHeight, videoDimension, src, target)
        }
}
