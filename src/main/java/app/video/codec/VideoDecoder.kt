/*
 * Decodes a file's video track into single frames, each drawn onto a texture the caller supplies,
 * and runs setup and teardown on its own handler thread. initGlContext must be called first: on
 * that thread it builds the output surface and framebuffer, then opens the extractor and codec.
 * decodeToFrame turns a time into a frame index and then does one of three things: it reuses the
 * last frame, it decodes forward from the current position, or it rebuilds the codec to go back.
 * release tears everything down on the same thread, and both it and initGlContext block on a latch
 * until the posted work finishes.
 */
package app.video.codec

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.EGLContext
import android.opengl.GLES30
import android.os.Handler
import android.os.HandlerThread
import e.a.a.a.log.AppLog
import app.video.gl.OutputSurface
import app.util.isEndOfStream
import app.util.queueInputToDecoder
import app.crash.CrashReporter
import java.io.File
import java.util.concurrent.CountDownLatch

class VideoDecoder : HandlerThread("Decoder") {

    companion object {
        private val decodeLock = HashMap<String, Any>()

        @Synchronized
        fun markCodecInUse(name: String) {
        }

        @Synchronized
        fun markCodecReleased(name: String) {
        }

        /**
         * The frame index is the floored quotient of targetTime by frameTime, and decoding stops
         * at the first output frame whose timestamp reaches that index's start. At 32 fps,
         * frameTime is 0.03125 s, so targetTime 1.0 gives index 32 and targetFrameTime 32 × 31250
         * = 1000000 us. A drawn frame calls only onSuccess, while skips, end of stream and
         * failures call onResult instead.
         */
        fun decodeToFrame(
            decoder: VideoDecoder,
            targetTexture: Int,
            targetTime: Float,
            onSuccess: () -> Unit,
            onResult: (success: Boolean) -> Unit
        ) {
            if (!decoder.decoderStarted) {
                AppLog.error("VideoDecoder", "decoder not start")
                onResult(false)
                return
            }
            if (targetTime < 0) {
                AppLog.error("VideoDecoder", "specialTime must >= 0")
                onResult(false)
                return
            }
            val frameIndex = (targetTime / decoder.frameTime).toInt()
            val targetFrameTime = frameIndex * (decoder.frameTime * 1000000).toLong()
            AppLog.verbose("VideoDecoder",
                "frameTime:${decoder.frameTime}s target:${targetTime}s, frameIndex:$frameIndex, targetFrameTime:${targetFrameTime}us, lastFrameIndex:${decoder.lastFrameIndex} ${decoder.file?.parentFile?.name}/${decoder.file?.name}")
            // If the index matches the last drawn frame, it is reported as success without
            // decoding, unless needRedecode forces a new draw.
            if (frameIndex == decoder.lastFrameIndex && !decoder.needRedecode) {
                AppLog.debug("VideoDecoder", "$frameIndex == ${decoder.lastFrameIndex} skip decode")
                onResult(true)
                return
            } else if (decoder.outputEos || frameIndex <= decoder.lastFrameIndex) {
                AppLog.warn("VideoDecoder", "restart decoder: outputEof:${decoder.outputEos}, outDate:${frameIndex < decoder.lastFrameIndex}")
                if (frameIndex == decoder.lastFrameIndex) decoder.needRedecode = false
                decoder.inputEos = false
                decoder.outputEos = false
                decoder.lastFrameIndex = -1
                decoder.innerRelease()
                decoder.setupDecoder()
            }
            // 一直解码，直到拿到目标帧或遇到输出结束
            while (true) {
                if (!decoder.inputEos) {
                    val inputIndex = decoder.decoder.dequeueInputBuffer(0)
                    if (inputIndex >= 0) {
                        decoder.inputEos = decoder.extractor.queueInputToDecoder(
                            decoder.decoder,
                            inputIndex)
                    }
                }

                val decoderStatus = decoder.decoder.dequeueOutputBuffer(decoder.bufferInfo, 0)
                if (decoderStatus >= 0) {
                    val presentationTimeUs = decoder.bufferInfo.presentationTimeUs
                    val eos = decoder.bufferInfo.isEndOfStream()

                    // End of stream counts as success but draws nothing, and setting outputEos
                    // makes the next call restart the decoder.
                    if (eos) {
                        AppLog.verbose("VideoDecoder", "Found ${targetTime}s and EOF")
                        onResult(true)
                        decoder.outputEos = true
                        return
                    } else if (presentationTimeUs >= targetFrameTime) {
                        // got frame
                        decoder.lastFrameIndex = frameIndex
                        // Passing true renders the buffer to the output surface. awaitNewImage
                        // waits for it before it is drawn through the framebuffer into
                        // targetTexture, and glFinish completes that draw before onSuccess runs.
                        decoder.decoder.releaseOutputBuffer(decoderStatus, true)
                        decoder.outputSurface.awaitNewImage()
                        decoder.decodeFBO.bindTexture2D(targetTexture)
                        if (GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER) != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                            AppLog.error("VideoDecoder", "bind FBO failed！")
                        }
                        decoder.outputSurface.drawImage()
                        GLES30.glFinish()
                        decoder.decodeFBO.unbindTexture2D()
                        onSuccess()
                        return
                    } else {
                        // Frames before the target are dropped without rendering.
                        decoder.decoder.releaseOutputBuffer(decoderStatus, false)
                    }
                }
            }
        }
    }

    var file: File? = null
    var frameRate: Float = 0f
    /**
     * Seconds per frame, equal to 1 / frameRate and set in setupDecoder.
     */
    private var frameTime: Float = 0f

    private lateinit var extractor: MediaExtractor
    private lateinit var decoder: MediaCodec
    private lateinit var format: MediaFormat
    lateinit var handler: Handler

    // 帧号未变时也强制重新解码
    @Volatile
    var needRedecode = false
    /**
     * This is true only after a codec has started; while it is false, decodeToFrame refuses to run
     * and innerRelease does nothing.
     */
    @Volatile
    private var decoderStarted = false
    private var inputEos = false
    private var outputEos = false
    @Volatile
    var lastException: Exception? = null

    private val bufferInfo = MediaCodec.BufferInfo()
    /**
     * Index of the last drawn frame, or -1 when none has been drawn since the codec was built or
     * rebuilt.
     */
    private var lastFrameIndex = -1
    private lateinit var decodeFBO: Framebuffer
    private lateinit var outputSurface: OutputSurface

    /**
     * Selects the first track whose MIME type contains "video", and if there is none, checkNotNull
     * throws before any codec is created. Errors up to the codec creation propagate to the caller,
     * while codec creation failures are caught below.
     */
    private fun setupDecoder() {
        extractor = MediaExtractor()
        file?.let { extractor.setDataSource(it.absolutePath) }

        var trackFormat: MediaFormat? = null
        for (i in 0 until extractor.trackCount) {
            val mediaFormat = extractor.getTrackFormat(i)
            val mime = mediaFormat.getString(MediaFormat.KEY_MIME) ?: ""
            if (mime.contains("video")) {
                extractor.selectTrack(i)
                trackFormat = mediaFormat
                break
            }
        }
        format = checkNotNull(trackFormat) { "Not create format" }
        // Setting this key to 0 asks the codec not to drop frames rendered to the surface.
        format.setInteger("allow-frame-drop", 0)

        // MediaFormat throws when a key is read as the wrong type, so a frame rate stored as an
        // integer is read again with getInteger.
        frameRate = try {
            format.getFloat(MediaFormat.KEY_FRAME_RATE)
        } catch (e: Exception) {
            format.getInteger(MediaFormat.KEY_FRAME_RATE).toFloat()
        }
        frameTime = 1 / frameRate

        // outputSurface must already exist; initGlContext creates it just before calling here.
        val surface = outputSurface.surface

        try {
            createCodecByMime(format)
            decoder.configure(format, surface, null, 0)
            decoder.start()
            decoderStarted = true
            AppLog.debug("VideoDecoder", "Start1 success $file")
            markCodecInUse(decoder.name)
        } catch (t1: Exception) {
            AppLog.error("VideoDecoder", "start1 failed $file", t1)
            lastException = t1

            try {
                createCodecByName(format)
                decoder.configure(format, surface, null, 0)
                decoder.start()
                decoderStarted = true
                AppLog.debug("VideoDecoder", "Start2 success $file")
                markCodecInUse(decoder.name)
            } catch (t2: Exception) {
                AppLog.error("VideoDecoder", "start2 failed $file", t2)
                lastException = t2
                extractor.release()
            }
        }
    }

    private fun createCodecByName(format: MediaFormat) {
        val decoderName = MediaCodecList(MediaCodecList.ALL_CODECS).findDecoderForFormat(format)
        checkNotNull(decoderName) { "Not found decoder for format: $format $file" }
        AppLog.debug("VideoDecoder", "create by codec name: $decoderName for $file")
        decoder = MediaCodec.createByCodecName(decoderName)
        AppLog.debug("VideoDecoder", "Success create decoder by format: $format")
    }

    /**
     * checkNotNull turns any failure in creating the codec, including a missing MIME type, into an
     * IllegalStateException.
     */
    fun createCodecByMime(format: MediaFormat) {
        val decoder = kotlin.run {
            try {
                val mime = format.getString(MediaFormat.KEY_MIME) ?: throw IllegalStateException("Not get mime")
                MediaCodec.createDecoderByType(mime)
            } catch (t: Throwable) {
                null
            }
        }
        checkNotNull(decoder) { "Not create decoder by mime" }
        this.decoder = decoder
        AppLog.debug("VideoDecoder", "Success create decoder by mime: ${format.getString(MediaFormat.KEY_MIME)}")
    }

    /**
     * Blocks the caller until setup on the decoder thread finishes, and the finally counts the
     * latch down even when setup throws, in which case the error is only reported. Because it
     * calls start(), it can run only once per instance, and it must not be called from this
     * decoder's own thread, where the posted block could never run while the caller waits.
     */
    fun initGlContext(shareContext: EGLContext?, videoWidth: Int, videoHeight: Int) {
        start()
        handler = Handler(looper)
        AppLog.debug("VideoDecoder", "init gl context $file")
        val latch = CountDownLatch(1)
        handler.post {
            try {
                outputSurface = OutputSurface(videoWidth, videoHeight, shareContext)
                decodeFBO = Framebuffer()
                setupDecoder()
            } catch (e: Exception) {
                CrashReporter.reportException(e)
            } finally {
                latch.countDown()
            }
        }
        latch.await()
    }

    /**
     * Stops and releases the codec and extractor only if a codec started, and clears the flag even
     * when stopping throws.
     */
    private fun innerRelease() {
        AppLog.debug("VideoDecoder", "inner release")
        if (decoderStarted) {
            try {
                markCodecReleased(decoder.name)
                decoder.stop()
                decoder.release()
                extractor.release()
            } catch (e: Exception) {
                AppLog.error("VideoDecoder", "stop", e)
            }
            decoderStarted = false
        }
    }

    /**
     * Runs teardown on the decoder thread and blocks until it is done, so it must not be called
     * from that thread. The isInitialized checks cover a setup that failed before the framebuffer
     * or surface was created.
     */
    fun release() {
        AppLog.debug("VideoDecoder", "release $file")
        val latch = CountDownLatch(1)
        handler.post {
            innerRelease()
            if (::decodeFBO.isInitialized) {
                decodeFBO.destroy()
            }
            if (::outputSurface.isInitialized) {
                outputSurface.release()
            }
            latch.countDown()
        }
        latch.await()
    }
}
