/*
 * Encodes GL-rendered frames to H.264 and passes them to a MuxerWrapper track. CodecSetupTask
 * fills codec, eglCore and renderer, sets started and opens readyLatch. FrameDrawTask then draws
 * each frame into the codec's input surface. The codec callback runs on encodeHandler and adds the
 * track when the output format arrives. It copies each encoded sample to the muxer and, at end of
 * stream, finishes the track and opens eosLatch. stop() signals end of input, waits for eosLatch,
 * then releases codec and EGL on the encode thread.
 */
package app.video.codec

import android.media.MediaCodec
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLContext
import android.os.Handler
import android.os.HandlerThread
import e.a.a.a.log.AppLog
import app.util.isEndOfStream
import app.util.toLogString
import app.video.gl.EglCore
import app.video.gl.GlRenderer
import java.util.concurrent.CountDownLatch

class VideoEncoder constructor(val width: Int, val height: Int,
                               val frameRate: Int, private val videoMuxer: MuxerWrapper, val shareContext: EGLContext) {
    companion object {
        const val TAG = "VideoEncoder"
        const val MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC // H.264 Advanced Video
        const val IFRAME_INTERVAL = 5 // 5 seconds between I-frames
    }

    private val encodeThread = HandlerThread("VideoEncode").apply {
        start()
    }

    val encodeHandler = Handler(encodeThread.looper)
    var eglCore: EglCore? = null
    var renderer: GlRenderer? = null
    /**
     * Opened either by the end-of-stream output or by onError; stop() waits on it.
     */
    private val eosLatch = CountDownLatch(1)
    var codec: MediaCodec? = null
    val readyLatch = CountDownLatch(1)

    @Volatile
    var started = false
    /**
     * Holds -1 until onOutputFormatChanged stores the index returned by setupTrack.
     */
    private var trackIndex = -1
    /**
     * Once set, every later output callback returns at once.
     */
    private var encoderEof = false

    val codecCallback = object : MediaCodec.Callback() {
        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            AppLog.error(TAG, "onError", e)
            // No end-of-stream buffer follows an error, so stop() must not keep waiting for one.
            eosLatch.countDown()
        }

        // Input comes from the GL surface, so no input buffers are filled here.
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {

        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            AppLog.debug(TAG, "onOutput ${info.presentationTimeUs} ${info.toLogString()} encoderEof:$encoderEof")
            if (encoderEof) {
                return
            }
            // Codec config data is not written as a sample
            if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                // A null buffer skips the write, but the index is still released below.
                codec.getOutputBuffer(index)?.let {
                    AppLog.debug(TAG, "writeData: ${info.presentationTimeUs} ${info.toLogString()}")
                    videoMuxer.writeData(trackIndex, it, info)
                }
            }
            // writeData has already copied the bytes, so the buffer can go back to the codec here.
            codec.releaseOutputBuffer(index, false)
            if (info.isEndOfStream()) {
                encoderEof = true
                // On the last track this blocks until the muxer has stopped, so eosLatch opens
                // only afterwards.
                videoMuxer.trackDone(trackIndex)
                eosLatch.countDown()
            }

        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            AppLog.debug(TAG, "output format changed")
            trackIndex = videoMuxer.setupTrack(format)

        }
    }

    /**
     * Returns at once if setup never completed. Otherwise the end-of-input signal is posted so it
     * runs on the encode thread, where the codec callbacks also run.
     */
    fun stop() {
        if (!started) {
            return
        }
        AppLog.debug(TAG, "put eof and wait")
        encodeHandler.post(object : Runnable {
            override fun run() {
                codec?.signalEndOfInputStream()
            }
        })
        eosLatch.await()

        val stopped = CountDownLatch(1)
        // Teardown also runs on the encode thread. Each step catches its own error, so stopped is
        // always counted down and the wait below returns.
        encodeHandler.post(object : Runnable {
            override fun run() {
                started = false
                try {
                    codec?.stop()
                } catch (e: Throwable) {
                    AppLog.error(TAG, "stop encoder", e)
                }
                try {
                    codec?.release()
                } catch (e: Throwable) {
                    AppLog.error(TAG, "release encoder", e)
                }
                try {
                    eglCore?.run {
                        // Detaches the context from this thread before the EGL objects are
                        // released.
                        if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE,
                                        EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
                            throw RuntimeException("eglMakeCurrent failed")
                        }
                    }
                    eglCore?.release()
                } catch (ignored: Throwable) {
                }
                stopped.countDown()
            }
        })
        AppLog.verbose(TAG, "wait stop")
        stopped.await()
        AppLog.verbose(TAG, "wait done")
    }
}
