/*
 * Pre-download state for the whole process. finished and latch are volatile so other threads see
 * their writes.
 */
package app.download

import java.util.concurrent.CountDownLatch

/**
 * 预下载状态持有者
 */
object PreDownloadHolder {

    var downloader: Downloader? = null

    @Volatile
    var finished = false

    var startTime = 0L

    var endTime = 0L

    @Volatile
    var latch: CountDownLatch? = null

}
