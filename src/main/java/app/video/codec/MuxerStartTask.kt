/*
 * Starts the shared muxer when it runs on the muxer thread.
 */
package app.video.codec

import e.a.a.a.log.AppLog

internal class MuxerStartTask(private val muxer: MuxerWrapper) : Runnable {

    override fun run() {
        AppLog.debug(TAG, "start muxer")
        muxer.startMuxer()
    }

    companion object {
        private const val TAG = "VideoMuxer"
    }

}
