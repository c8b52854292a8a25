/*
 * Routes each request to fill a GL texture for a uri at a given time to one of two workers. Local
 * and remote video go to the video decoder pool, and local or movie-plan images go to the texture
 * uploader. The source kind comes first from the shared PreCache map, read under its lock. Only
 * when that lookup misses is the kind guessed from the uri's shape. The EGL context captured on
 * the GL thread is handed to the pool for sharing, and releaseAll drops the decoders and the
 * uploader's records.
 */
package app.codec

import android.opengl.EGL14
import e.a.a.k.engine.EngineBase
import app.common.Utils
import e.a.a.a.log.AppLog

/**
 * 解码主入口
 */
class DecoderManager(renderFlow: EngineBase, val preCache: PreCache) {
    val videoDecoderPool = VideoDecoderMgr()
    val textureUploader = TextureUploader(renderFlow, preCache)

    fun decodeUri(uri: String, textureId: Int, width: Int, height: Int, timeInSec: Float) {
        // The lookup holds preCache's monitor, so it pairs with any writer that synchronizes on
        // the same object while filling entries.
        val type = synchronized(preCache) {
            preCache.entries[uri]
        }
        if (type != null) {
            // 已经缓存处理过, 直接用已经处理好的数据
            when (type) {
                is ContentVideoType -> {
                    // android content 视频
                    decodeContentVideo(uri, textureId, width, height, timeInSec)
                }
                is LocalBitmapType -> {
                    // 本地 bitmap
                    decodeLocalImage(uri, textureId, width, height)
                }

                is MoviePathType -> {
                    // movie plan 图片
                    decodeMoviePath(uri, textureId)
                }

                is RemoteVideoType -> {
                    // remote video
                    decodeRemoteVideo(uri, textureId, width, height, timeInSec)
                }
            }
            // Returning here stops a cached uri from also running through the uri-guessing
            // branches below.
            return
        }

        AppLog.warn("DecoderMgr", "Not get type cache $uri")

        // Fallback for an uncached uri: an http uri goes to remote video or the movie-plan path,
        // depending on the Utils checks. Anything else is only logged.
        if (uri.startsWith("http")) {
            if (Utils.isVideoUrl(uri)) {
                decodeRemoteVideo(uri, textureId, width, height, timeInSec)
            } else if (Utils.isImageUrl(uri)) {
                decodeMoviePath(uri, textureId)
            } else {
                AppLog.error("DecoderMgr", "Not support http uri: $uri")
            }
        } else if (Utils.isLocalUri(uri)) {
            if (Utils.isLocalImage(uri)) {
                decodeLocalImage(uri, textureId, width, height)
            } else {
                // Any local uri that Utils does not class as an image is treated as a content
                // video.
                decodeContentVideo(uri, textureId, width, height, timeInSec)
            }
        } else {
            AppLog.error("DecoderMgr", "Not support uri: $uri")
        }
    }

    fun decodeContentVideo(uri: String, textureId: Int, width: Int, height: Int, timeInSec: Float) {
        videoDecoderPool.decodeFrame(uri, timeInSec, textureId, width, height, localVideo = true)
    }

    fun decodeLocalImage(uri: String, textureId: Int, width: Int, height: Int) {
        textureUploader.loadImageToTexture(uri, textureId, width, height)
    }

    fun decodeMoviePath(uri: String, textureId: Int) {
        textureUploader.loadVivaMovie(uri, textureId)
    }

    fun decodeRemoteVideo(uri: String, textureId: Int, width: Int, height: Int, timeInSec: Float) {
        videoDecoderPool.decodeFrame(uri, timeInSec, textureId, width, height, localVideo = false)
    }

    /**
     * Checks only the texture uploader's list of uploaded image uris; the decoder pool takes no
     * part in the answer.
     */
    fun isCached(uri: String): Boolean {
        return textureUploader.cachedUris.contains(uri)
    }

    /**
     * 从当前 GL 线程抓取 EGLContext 交给解码器共享
     */
    var contextCaptured = false

    /**
     * Must run on the GL thread while a context is current. Only the first call has effect, so a
     * later context is not picked up unless contextCaptured is set back to false.
     */
    fun captureEglContext() {
        if (contextCaptured) return
        val context = EGL14.eglGetCurrentContext()
        videoDecoderPool.sharedContext = context
        contextCaptured = true
    }

    /**
     * Clears the uploader's records directly, so every image is uploaded again on next use.
     * contextCaptured is left unchanged.
     */
    fun releaseAll() {
        videoDecoderPool.release()
        textureUploader.cachedUris.clear()
        textureUploader.decodedSizes.clear()
    }

    fun setMoviePlanManager(moviePlanManager: MoviePlanManager?) {
        // A null argument throws here, before either worker is updated.
        videoDecoderPool.moviePlanManager = moviePlanManager!!
        textureUploader.moviePlanManager = moviePlanManager
    }

    /** 释放指定路径的解码器 */
    fun releaseUrl(url: String) {
        // Only the decoder pool releases this url; the uploader's records stay as they are.
        videoDecoderPool.release(url)
    }
}
