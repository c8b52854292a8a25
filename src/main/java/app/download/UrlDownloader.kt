/*
 * Starts a batch by submitting one DownloadTask per UrlItem to the shared executor, with three new
 * counters for each batch. The tasks read client, etagFetcher, activeCalls, canceled, maxRetries
 * and progressListener from this object. cancel() stops pending tasks and aborts the recorded
 * calls.
 */
package app.download

import app.config.AppConfig
import e.a.a.a.executor.ExecutorHolder
import okhttp3.internal.connection.RealCall
import java.util.concurrent.atomic.AtomicInteger

/**
 * 文件下载器
 */
class UrlDownloader : Downloader {

    internal val client = AppConfig.okHttpClient.value
    internal val etagFetcher = EtagFetcher()
    internal val activeCalls = ArrayList<RealCall>()

    @Volatile
    internal var progressListener: DownloadListener? = null

    @Volatile
    internal var canceled = false

    /**
     * A value of 5 allows each URL up to 6 attempts.
     */
    internal var maxRetries = 5

    override fun download(urls: List<UrlItem>, onProgress: DownloadListener) {
        progressListener = onProgress

        // An empty list reports 100 at once, because no task would ever report it.
        if (urls.isEmpty()) {
            onProgress.onProgress(100)
            return
        }
        val total = urls.size

        val finishedCount = AtomicInteger(0)
        val successCount = AtomicInteger(0)
        val failedCount = AtomicInteger(0)

        for ((index, value) in urls.withIndex()) {
            if (canceled) return
            ExecutorHolder.executor.execute(
                DownloadTask(
                    index, value, this, successCount, total, failedCount, finishedCount
                )
            )
        }
    }

    override fun cancel() {

        // The listener is cleared first, so tasks that finish later report nothing.
        progressListener = null
        canceled = true

        for (call in activeCalls) {
            call?.cancel()
        }
        activeCalls.clear()
    }
}
