/*
 * Works out and memoizes the pixel size of a media uri, and for videos its length too. getSize
 * picks a route from the uri. Local content is decoded or probed directly, while http uris are
 * first mapped to a downloaded file through the movie plan manager. Each route records the decode
 * type in the shared PreCache, keyed by the uri. moviePlanManager must be assigned before the
 * first call.
 */
package app.codec

import android.net.Uri
import e.a.a.k.engine.EngineBase
import app.common.StorageDirs
import app.common.Utils
import e.a.a.a.log.AppLog
import app.util.BitmapUtils
import java.util.concurrent.ConcurrentHashMap

class MetaCache(
    private val renderFlow: EngineBase,
    private val preCache: PreCache,
    decoderMgr: DecoderManager
) {
    /**
     * Holds only successful results, so a uri that yields null is probed again on every call.
     */
    val sizeCache: ConcurrentHashMap<String, Meta> = ConcurrentHashMap()
    lateinit var moviePlanManager: MoviePlanManager

    fun getSize(uri: String): Meta? {
        // Fails early when no movie plan has been loaded yet
        moviePlanManager.resolution
        if (sizeCache.containsKey(uri)) {
            return sizeCache[uri]
        }
        val meta = if (Utils.isLocalUri(uri)) {
            if (Utils.isLocalImage(uri)) {
                // The decode type is recorded before decoding, so it stays even when decoding
                // returns null.
                preCache.put(uri, LocalBitmapType)
                val bitmap =
                    BitmapUtils.decodeBitmapFromUri(renderFlow.context, Uri.parse(uri))
                bitmap?.let { Meta(it.width, it.height) }
            } else if (Utils.isLocalVideo(uri)) {
                preCache.put(uri, ContentVideoType)
                val path = StorageDirs.localVideoPath(Uri.parse(uri))
                val mediaInfo =
                    BitmapUtils.probeVideo(path)
                // The probed duration is divided by 1e6, so 2500000 becomes 2.5f; images keep the
                // default 0f.
                Meta(mediaInfo.width, mediaInfo.height, (mediaInfo.duration / 1e6).toFloat())
            } else {
                AppLog.error(TAG, "[getSize] android uri not match video or image")
                null
            }
        } else if (uri.startsWith("http")) {
            // Null when the download directory is missing or still empty.
            val path = moviePlanManager.findLocalPath(uri)
            if (path.isNullOrEmpty()) {
                AppLog.warn(TAG, "[getSize] $path not found")
                return null
            }
            // Video is checked before image, so a path matching both is treated as video.
            if (Utils.isVideoPath(path)) {
                preCache.put(uri, RemoteVideoType)
                val mediaInfo = BitmapUtils.probeVideo(path)
                Meta(mediaInfo.width, mediaInfo.height, (mediaInfo.duration / 1e6).toFloat())
            } else if (Utils.isImagePath(path)) {
                preCache.put(uri, MoviePathType)
                val bitmap = BitmapUtils.decodeBitmapFromPath(path)
                bitmap?.let { Meta(it.width, it.height) }
            } else {
                AppLog.error(TAG, "[getSize] Http uri not match video or image. $uri")
                null
            }
        } else {
            AppLog.error(TAG, "[getSize] Not support $uri")
            null
        }
        meta?.let {
            sizeCache[uri] = meta
            return meta
        }
        return null
    }

    data class Meta(val width: Int, val height: Int, val duration: Float = 0f)

    companion object {
        private const val TAG = "MetaCache"
    }
}
