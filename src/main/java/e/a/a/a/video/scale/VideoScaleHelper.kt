package e.a.a.a.video.scale

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.GLES11Ext
import android.opengl.GLES30
import android.view.Surface
import app.util.isEndOfStream
import app.util.queueInputToDecoder
import app.video.gl.EglCore
import app.video.gl.GlRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Transcodes a video so that its shorter side is [scaleVideo]'s videoDimension: MediaCodec decodes
 * into a GL external texture, which is drawn into an H.264 encoder's input surface and muxed to
 * MP4 (video track only).
 */
class VideoScaleHelper {

    suspend fun scaleVideo(srcWidth: Int, srcHeight: Int, videoDimension: Int, src: String, target: String) =
        withContext(Dispatchers.IO) {
            val scale = videoDimension.toFloat() / minOf(srcWidth, srcHeight)
            // the encoder wants even sides
            val width = (srcWidth * scale).toInt() and 1.inv()
            val height = (srcHeight * scale).toInt() and 1.inv()

            val extractor = MediaExtractor().apply { setDataSource(src) }
            val track = (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            }
            extractor.selectTrack(track)
            val inputFormat = extractor.getTrackFormat(track)
            val frameRate = if (inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) else 30

            val outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            val eglCore = EglCore(encoder.createInputSurface(), null).apply { makeCurrent() }
            encoder.start()

            val texture = IntArray(1).also { GLES30.glGenTextures(1, it, 0) }[0]
            GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture)
            val renderer = GlRenderer(external = true).apply { prepareSurface() }
            val surfaceTexture = SurfaceTexture(texture)
            val decoderSurface = Surface(surfaceTexture)
            val decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
            decoder.configure(inputFormat, decoderSurface, null, 0)
            decoder.start()

            val muxer = MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            var muxerTrack = -1
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var decodeDone = false
            var encodeDone = false
            try {
                while (!encodeDone) {
                    if (!inputDone) {
                        val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                        if (index >= 0) inputDone = extractor.queueInputToDecoder(decoder, index)
                    }
                    if (!decodeDone) {
                        val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                        if (index >= 0) {
                            val render = info.size > 0
                            val pts = info.presentationTimeUs
                            decoder.releaseOutputBuffer(index, render)
                            if (render) {
                                surfaceTexture.updateTexImage()
                                GLES30.glViewport(0, 0, width, height)
                                renderer.onDrawFrame(texture)
                                EGLExt.eglPresentationTimeANDROID(eglCore.display, eglCore.surface, pts * 1000)
                                EGL14.eglSwapBuffers(eglCore.display, eglCore.surface)
                            }
                            if (info.isEndOfStream()) {
                                decodeDone = true
                                encoder.signalEndOfInputStream()
                            }
                        }
                    }
                    // drain what the encoder has made
                    while (true) {
                        val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            muxerTrack = muxer.addTrack(encoder.outputFormat)
                            muxer.start()
                        } else if (index >= 0) {
                            val buffer = encoder.getOutputBuffer(index)
                            if (buffer != null && info.size > 0 && muxerTrack >= 0 &&
                                info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                                muxer.writeSampleData(muxerTrack, buffer, info)
                            }
                            encoder.releaseOutputBuffer(index, false)
                            if (info.isEndOfStream()) {
                                encodeDone = true
                                break
                            }
                        } else {
                            break
                        }
                    }
                }
            } finally {
                extractor.release()
                decoder.stop()
                decoder.release()
                encoder.stop()
                encoder.release()
                if (muxerTrack >= 0) muxer.stop()
                muxer.release()
                decoderSurface.release()
                surfaceTexture.release()
                renderer.release()
                eglCore.release()
            }
        }

    companion object {
        private const val TIMEOUT_US = 10_000L
    }
}
