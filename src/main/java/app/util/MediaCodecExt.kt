/*
 * Helpers for a MediaCodec decode loop: feeding extractor samples into decoder input buffers,
 * detecting the end-of-stream flag, and naming AVC profiles and levels for logs.
 */
package app.util

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaExtractor

fun MediaCodec.BufferInfo.isEndOfStream(): Boolean = flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0

fun MediaCodec.BufferInfo.toLogString(): String =
    "offset:$offset size:$size pts:$presentationTimeUs flags:$flags"

/**
 * Copies the extractor's next sample into the decoder's input buffer [index]; at the end of the
 * input it queues the end-of-stream flag instead and returns true.
 */
fun MediaExtractor.queueInputToDecoder(decoder: MediaCodec, index: Int): Boolean {
    // With no buffer for this index, nothing is queued and the end of input is not reported.
    val buffer = decoder.getInputBuffer(index) ?: return false
    val size = readSampleData(buffer, 0)
    if (size < 0) {
        // An empty buffer that carries only the end-of-stream flag; the extractor is not advanced.
        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        return true
    }
    decoder.queueInputBuffer(index, 0, size, sampleTime, 0)
    // Advances only after queueing, so the next call reads the following sample.
    advance()
    return false
}

fun profileName(profile: Int): String = when (profile) {
    CodecProfileLevel.AVCProfileBaseline -> "Baseline"
    CodecProfileLevel.AVCProfileMain -> "Main"
    CodecProfileLevel.AVCProfileHigh -> "High"
    else -> profile.toString()
}

/**
 * Finds the name by reflection. The name test runs first, so fields outside the AVCLevel family
 * never reach getInt(null). A field named AVCLevel31 gives "31", and no match gives the plain
 * number.
 */
fun levelName(level: Int): String = CodecProfileLevel::class.java.fields
    .firstOrNull { it.name.startsWith("AVCLevel") && it.getInt(null) == level }?.name?.removePrefix("AVCLevel")
    ?: level.toString()
