/*
 * Stops and releases the muxer on the muxer thread and logs any failure. It always counts down
 * doneLatch so the waiting caller is released.
 */
package app.video.codec

import e.a.a.a.log.AppLog
import java.util.concurrent.CountDownLatch

internal class MuxerStopTask(private val muxer: MuxerWrapper, private val doneLatch: CountDownLatch) : Runnable {

    override fun run() {
        AppLog.debug(TAG, "stop muxer")
        try {
            muxer.stopMuxer()
        } catch (e: Exception) {
            AppLog.debug(TAG, "stop muxer failed: $e")
        } finally {
            doneLatch.countDown()
        }
    }

    companion object {
        private const val TAG = "VideoMuxer"
    }

}
