/*
 * Encodes rendered GL textures into a video file, one frame per call. The first encodeFrame lazily
 * builds the muxer and encoder from the movie plan's resolution and fps, sharing the caller's
 * current EGL context. It then blocks until the encoder thread reports ready. Each frame is posted
 * to the encoder's handler and the caller waits on a latch, so every call is synchronous.
 * outputFilePath and moviePlanManager must be set before the first frame.
 */
package app.codec

import android.opengl.EGL14
import android.opengl.GLES30
import e.a.a.a.log.AppLog
import app.video.codec.CodecSetupTask
import app.video.codec.FrameDrawTask
import app.video.codec.MuxerWrapper
import app.video.codec.VideoEncoder
import java.nio.IntBuffer
import java.util.concurrent.CountDownLatch

class EncoderManager {
    val framebufferIds = IntArray(1)

    lateinit var videoEncoder: VideoEncoder
    lateinit var videoMuxer: MuxerWrapper

    @Volatile
    var started = false

    lateinit var moviePlanManager: MoviePlanManager

    // 用于检测跳过的帧
    var lastFrameIndex = -1

    lateinit var outputFilePath: String

    var width = 0
    var height = 0
    fun encodeFrame(textureId: Int, frameIndex: Int) {
        // Only forward gaps are logged: going from 3 to 5 logs a skip, while repeated or backward
        // indices pass without a message.
        if ((frameIndex - lastFrameIndex) > 1) {
            AppLog.error("EncoderMgr", "encode skipped frame: $lastFrameIndex -> $frameIndex")
        }
        lastFrameIndex = frameIndex
        if (!started) {
            videoMuxer = MuxerWrapper(outputFilePath, 1)
            val resolution = moviePlanManager.resolution
            width = resolution.width
            height = resolution.height
            val frameRate = moviePlanManager.moviePlan.moviePlan.options.fps.toInt()
            videoEncoder = VideoEncoder(width, height, frameRate, videoMuxer, EGL14.eglGetCurrentContext())

            // 启动编码器线程并等待初始化完成，然后再发首帧任务
            videoEncoder.encodeHandler.post(CodecSetupTask(videoEncoder))
            // Waiting here ensures setup has completed before the first FrameDrawTask is posted.
            videoEncoder.readyLatch.await()

            started = true
        }

        AppLog.debug("VideoEncoder", "encode $frameIndex")
        val latch = CountDownLatch(1)
        videoEncoder.encodeHandler.post(FrameDrawTask(videoEncoder, frameIndex, textureId, latch))
        // The caller does not return until the encoder thread has counted down the latch for this
        // frame.
        latch.await()
    }

    fun finish() {
        AppLog.debug("EncoderMgr", "End start:${started}")
        // Returns early if encoding never started or has already been finished.
        if (!started) return
        started = false
        videoEncoder.stop()
        GLES30.glDeleteFramebuffers(framebufferIds.size, IntBuffer.wrap(framebufferIds))
    }
}
