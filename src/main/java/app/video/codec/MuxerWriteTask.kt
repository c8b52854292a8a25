/*
 * Writes one copied sample on the muxer thread. A timestamp below the previous one only logs a
 * warning and the sample is still written. End-of-stream buffers write nothing. Otherwise position
 * and limit are set to the buffer info's offset and size, so only that range reaches
 * writeSampleData.
 */
package app.video.codec

import android.media.MediaCodec
import e.a.a.a.log.AppLog
import app.util.isEndOfStream
import app.util.toLogString
import java.nio.ByteBuffer

internal class MuxerWriteTask(private val muxer: MuxerWrapper, private val trackIndex: Int, private val buffer: ByteBuffer, private val bufferInfo: MediaCodec.BufferInfo) : Runnable {

    override fun run() {
        val pts = bufferInfo.presentationTimeUs
        AppLog.debug(TAG, "write $trackIndex pts:$pts us ${bufferInfo.toLogString()}")
        if (pts < muxer.lastPtsUs) {
            AppLog.warn(TAG, "cur pts($pts) < pre pts(${muxer.lastPtsUs})")
        }
        if (!bufferInfo.isEndOfStream()) {
            buffer.run {
                position(bufferInfo.offset)
                limit(bufferInfo.offset + bufferInfo.size)
                muxer.mediaMuxer.writeSampleData(trackIndex, this, bufferInfo)
                muxer.lastPtsUs = pts
            }
        }
    }

    companion object {
        private const val TAG = "VideoMuxer"
    }

}
