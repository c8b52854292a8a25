/*
 * Keeps one video decoder per url and uses it to draw a single frame into a GL texture.
 * decodeFrame finds or creates the decoder, posts a frame task to that decoder's handler and waits
 * until the task reports back. A new decoder gets its file either from the local uri or from the
 * movie plan's downloaded file, and is set up with sharedContext. Both sharedContext and
 * moviePlanManager must be assigned before the first decode. After release, decodeFrame does
 * nothing.
 */
package app.codec

import android.media.MediaCodec
import android.net.Uri
import android.opengl.EGLContext
import app.common.StorageDirs
import e.a.a.a.log.AppLog
import app.video.codec.FrameDecodeTask
import app.video.codec.VideoDecoder
import java.io.File
import java.util.HashMap
import java.util.concurrent.CountDownLatch

class VideoDecoderMgr {
    private val videoDecoders = HashMap<String, VideoDecoder>()

    @Volatile
    var released = false

    lateinit var moviePlanManager: MoviePlanManager

    lateinit var sharedContext: EGLContext

    fun decodeFrame(
        url: String,
        timeUs: Float,
        targetTexture: Int,
        width: Int,
        height: Int,
        localVideo: Boolean
    ) {
        if (released) {
            return
        }
        val decoder = getDecoder(url, localVideo, width, height) ?: return
        val count = CountDownLatch(1)
        decoder.handler.post(FrameDecodeTask(decoder, targetTexture, timeUs, {
            AppLog.verbose(TAG, "onDecodeImage")
            count.countDown()
        }, { success ->
            AppLog.verbose(TAG, "onSkip success:$success")
            count.countDown()
        }))
        // Blocks the caller until the task invokes either its decode callback or its skip
        // callback; each one counts the latch down once.
        count.await()
    }

    private fun getDecoder(url: String, localVideo: Boolean, width: Int, height: Int): VideoDecoder? {
        if (!videoDecoders.contains(url)) {
            val decoder = VideoDecoder()
            if (localVideo) {
                val uri = Uri.parse(url)
                require(decoder.file == null)
                val path = StorageDirs.localVideoPath(uri)
                decoder.file = File(path)
                decoder.initGlContext(sharedContext, width, height)
            } else {
                val path = moviePlanManager.findLocalPath(url)
                if (path.isNullOrEmpty()) {
                    AppLog.warn(TAG, "[getDecoder] $url not found path")
                    return null
                }
                val videoFile = File(path)
                decoder.file = videoFile
                decoder.initGlContext(sharedContext, width, height)
            }
            if (decoder.lastException is MediaCodec.CodecException) {
                val e = decoder.lastException as MediaCodec.CodecException
                val code = e.errorCode
                AppLog.warn(TAG, "create decoder exception $e code: $code")
                // Only the error codes listed here lead to a retry; any other codec error returns
                // null, and the decoder is not cached.
                val release = arrayOf(1100).contains(code)
                if (!release) {
                    return null
                }
                AppLog.warn(TAG, "release exit decoder and retry create decoder")
                if (videoDecoders.isNotEmpty()) {
                    // Evicts whichever decoder the HashMap yields first and retries. Each retry
                    // frees one more, so with two open decoders at most two are released before
                    // the empty map returns null.
                    val id = videoDecoders.keys.first()
                    videoDecoders[id]?.release()
                    videoDecoders.remove(id)
                    return getDecoder(url, localVideo, width, height)
                }
                return null
            }
            videoDecoders[url] = decoder
        }
        return videoDecoders[url]
    }

    fun getVideoDecoder(url: String): VideoDecoder? = videoDecoders[url]

    /** Releases every decoder; later decodeFrame calls return at once. */
    fun release() {
        released = true
        videoDecoders.values.forEach { it.release() }
        videoDecoders.clear()
    }

    fun release(url: String) {
        // Removes and releases one decoder; a later getDecoder for that url builds a new one.
        videoDecoders.remove(url)?.release()
    }

    companion object {
        private const val TAG = "VideoDecoderMgr"
    }
}
