/*
 * Decides whether the device can handle 1080p AVC video in both orientations, for both decoding
 * and encoding, with at least 5 GiB of total memory on Android Q or later. Each size check creates
 * a temporary AVC codec, queries its video capabilities and then releases it.
 */
package app.video.codec

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import app.common.MemoryUtils

object CodecSupport {
    @JvmStatic
    fun isDeviceCapable(): Boolean {
        // The && chain stops at the first false. All four codec probes run before the memory and
        // SDK checks. 5 * 1024 * 1024 * 1024L is a Long, 5368709120, so the product does not
        // overflow Int.
        if (isVideoSizeSupported(1920, 1080, true) &&
            isVideoSizeSupported(
                1920,
                1080,
                false
            ) &&
            isVideoSizeSupported(
                1080,
                1920,
                false
            ) &&
            isVideoSizeSupported(
                1080,
                1920,
                true
            ) &&
            MemoryUtils.totalMemory >= 5 * 1024 * 1024 * 1024L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ) return true
        return false
    }

    @JvmStatic
    fun isVideoSizeSupported(
        width: Int,
        height: Int,
        decoder: Boolean
    ): Boolean {
        // If the codec cannot be created, the result is null and the method returns false instead
        // of throwing.
        val mediaCodec = runCatching {
            if (decoder) {
                MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            } else {
                MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            }
        }.getOrNull()
        val videoCapabilities =
            mediaCodec?.codecInfo?.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)?.videoCapabilities
        val supported = videoCapabilities?.isSizeSupported(width, height) ?: false
        // The codec is only created to query its capabilities
        mediaCodec?.release()
        return supported
    }
}
