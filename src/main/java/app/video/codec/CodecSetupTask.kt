/*
 * Creates and starts the H.264 encoder for a VideoEncoder and fills in its codec, EGL surface and
 * renderer. It builds a MediaFormat for surface input and picks the first bitrate mode the codec
 * supports, in the order CQ, VBR, CBR. It clamps the estimated bitrate to the codec's range and
 * picks the first supported profile and level. After configuring the codec it sets the callback,
 * creates the input surface, makes it current, prepares the renderer and starts the codec. Only
 * then does it set started and release readyLatch.
 */
package app.video.codec

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCodecInfo.EncoderCapabilities
import android.media.MediaFormat
import e.a.a.a.log.AppLog
import app.util.levelName
import app.util.profileName
import app.video.gl.EglCore
import app.video.gl.GlRenderer

class CodecSetupTask(private val encoder: VideoEncoder) : Runnable {
    override fun run() {
        val mimeType = VideoEncoder.MIME_TYPE
        val width: Int = encoder.width
        val height: Int = encoder.height
        val frameRate: Int = encoder.frameRate
        // Estimate of half a bit per pixel per frame; for 1280x720 at 30 fps this is
        // 1280*720*30*0.5 = 13,824,000.
        val bitRate = (width * height * frameRate * 0.5).toInt()
        val result = kotlin.runCatching {
            MediaCodec.createEncoderByType(mimeType)
        }
        var tempCodec: MediaCodec? = null
        if (result.isSuccess) {
            val format = MediaFormat().apply {
                setString(MediaFormat.KEY_MIME, mimeType)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoEncoder.IFRAME_INTERVAL)
            }
            val codec = result.getOrThrow()

            val info = codec.codecInfo
            val capabilities = info.getCapabilitiesForType(mimeType)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatSurface)
            // The first mode the codec reports as supported wins; if none is supported, no bitrate
            // mode key is set and the codec uses its default.
            for (bs in arrayOf(EncoderCapabilities.BITRATE_MODE_CQ, EncoderCapabilities.BITRATE_MODE_VBR, EncoderCapabilities.BITRATE_MODE_CBR)) {
                if (capabilities.encoderCapabilities.isBitrateModeSupported(bs)) {
                    AppLog.debug("HWCodec", "${mimeType} set bit mode to $bs")
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, bs)
                    break
                }
            }
            val br = capabilities.videoCapabilities.bitrateRange
            // Clamps to the codec's range; with an upper bound of 10,000,000 the estimate
            // 13,824,000 becomes 10,000,000.
            val newBitRate = if (bitRate > br.upper) br.upper else if (bitRate < br.lower) br.lower else bitRate
            AppLog.debug("HWCodec", "$mimeType set bit rate: $bitRate -> $newBitRate")
            format.setInteger(MediaFormat.KEY_BIT_RATE, newBitRate)
            format.setInteger(MediaFormat.KEY_WIDTH, width)
            format.setInteger(MediaFormat.KEY_HEIGHT, height)

            val minAvcLevels = arrayOf(65536, 32768, 16384, 8192, 4096, 2048, 1024, 512, 256, 128, 64, 32, 16, 8, 1)
            // High, then Main, then Baseline, each with every level from the first array entry
            // down. The first pair that isFormatSupported accepts ends both loops. If no pair
            // matches, the format keeps the last pair tried, Baseline with the final level.
            searchLevel@ for (profileLevel in arrayOf(
                    CodecProfileLevel.AVCProfileHigh to minAvcLevels,
                    CodecProfileLevel.AVCProfileMain to minAvcLevels,
                    CodecProfileLevel.AVCProfileBaseline to minAvcLevels,
            )) {
                format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.first)
                for (level in profileLevel.second) {
                    format.setInteger(MediaFormat.KEY_LEVEL, level)
                    AppLog.debug("HWCodec", "$mimeType try profile:${profileName(profileLevel.first)} level:${levelName(level)}")
                    if (capabilities.isFormatSupported(format)) {
                        AppLog.debug("HWCodec", "$mimeType set profile:${profileName(profileLevel.first)} level: ${levelName(level)}")
                        break@searchLevel
                    }
                }
            }

            codec.configure(format,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE)
            tempCodec = codec
        } else {
            AppLog.error("HWCodec", "${result.exceptionOrNull()}")
        }
        // Throws IllegalStateException when encoder creation failed, before any encoder field,
        // started or readyLatch is touched.
        val codec = checkNotNull(tempCodec) { "Not create encoder" }
        encoder.codec = codec
        // The input surface is created after configure and before start, as MediaCodec requires
        // for surface input.
        codec.run {
            setCallback(encoder.codecCallback, encoder.encodeHandler)
            // Makes the EGL surface current on this thread, so the renderer's GL setup and later
            // frame draws go to the codec's input surface.
            encoder.eglCore = EglCore(createInputSurface(), encoder.shareContext).apply {
                makeCurrent()
            }
            encoder.renderer = GlRenderer().apply {
                prepareSurface()
            }
            start()
        }

        // started is set before the latch opens, so a thread released by readyLatch already sees
        // it as true.
        encoder.started = true
        encoder.readyLatch.countDown()

    }
}
