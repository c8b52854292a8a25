/*
 * Wraps an MP4 MediaMuxer that expects trackCount tracks, and runs every start, write and stop on
 * one shared "Muxer" handler thread. Each producer calls setupTrack once its format is known, and
 * the last call posts the start task. writeData blocks until the muxer has started, then copies
 * the sample and posts a write task. When the last track calls trackDone, the stop task is posted
 * and the caller waits for it.
 */
package app.video.codec

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import e.a.a.a.log.AppLog
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

class MuxerWrapper(outputPath: String, trackCount: Int) {
    val mediaMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    /**
     * Counts down to zero as formats are added; reaching zero triggers the start.
     */
    private val pendingFormats = AtomicInteger(trackCount)
    /**
     * Counts down to zero as tracks finish; reaching zero triggers the stop.
     */
    private val pendingTracks = AtomicInteger(trackCount)
    private val startLatch = CountDownLatch(1)
    /**
     * Read and updated only by MuxerWriteTask to detect timestamps that go backwards.
     */
    var lastPtsUs = -1L

    init {
        check(trackCount >= 1) { "trackCount must >= 1, now is $trackCount" }
    }

    fun stopMuxer() {
        AppLog.debug(TAG, "stopMuxer")
        mediaMuxer.stop()
        mediaMuxer.release()
    }

    fun writeData(trackIndex: Int, byteBuffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Blocks the caller, which is the codec's callback thread for video, until startMuxer has
        // run.
        startLatch.await()
        // Copy the data and its info, the codec reuses its output buffer after release
        val bytes = ByteArray(byteBuffer.remaining())
        byteBuffer.get(bytes)
        val copyBuffer = ByteBuffer.wrap(bytes)
        val copyInfo = MediaCodec.BufferInfo().apply {
            set(info.offset, info.size, info.presentationTimeUs, info.flags)
        }
        AppLog.debug(TAG, "before write $trackIndex pts:${info.presentationTimeUs} us")
        muxerHandler.post(MuxerWriteTask(this, trackIndex, copyBuffer, copyInfo))
    }

    fun startMuxer() {
        mediaMuxer.start()
        startLatch.countDown()
    }

    fun setupTrack(format: MediaFormat): Int {
        return mediaMuxer.addTrack(format).also { trackIndex ->
            AppLog.debug(TAG, "start track: $trackIndex")
            // With trackCount 2, the first addTrack leaves 1 and the second reaches 0 and posts
            // the start. Writes are posted later to the same single thread, so they run after the
            // start.
            if (pendingFormats.decrementAndGet() == 0) {
                muxerHandler.post(MuxerStartTask(this))
            }
        }
    }

    fun trackDone(trackIndex: Int) {
        AppLog.debug(TAG, "end track($trackIndex)")
        if (pendingTracks.decrementAndGet() == 0) {
            muxerDone()
        }
    }

    fun muxerDone() {
        val doneLatch = CountDownLatch(1)
        muxerHandler.post(MuxerStopTask(this, doneLatch))
        // Blocks until the stop task has run. The task counts down in finally, so this returns
        // even if stopping throws.
        doneLatch.await()
    }

    companion object {
        private const val TAG = "VideoMuxer"
        /**
         * Shared by all MuxerWrapper instances and started when the companion is initialized.
         */
        private val muxerThread = HandlerThread("Muxer").apply {
            start()
        }
        private val muxerHandler = Handler(muxerThread.looper)
    }

}
