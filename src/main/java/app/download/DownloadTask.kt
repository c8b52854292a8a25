/*
 * Downloads one UrlItem on an executor thread and shares its success, failure and finished
 * counters with every other task of the same batch. run drives the retries and reports progress.
 * attempt signs the URL, fetches the etag, streams the body into a temp file and copies that file
 * to the target. attempt returns its error instead of throwing it. The task that finishes last
 * reports onError if any task failed.
 */
package app.download

import app.common.FileUtils
import app.common.StorageDirs
import e.a.a.a.log.AppLog
import app.net.cdn.CdnUrlSigner
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.core.download.DownloadCheckException
import com.dormelia.salad.core.download.DownloadResponseFailedException
import com.dormelia.salad.core.download.NotFileSpaceException
import com.dormelia.salad.core.exceptions.DownloadException
import kotlin.math.roundToInt
import okhttp3.Request
import okhttp3.internal.connection.RealCall
import okio.buffer
import okio.sink
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * 文件下载任务
 */
class DownloadTask(
    private val index: Int,
    private val urlItem: UrlItem,
    private val downloader: UrlDownloader,
    private val successCount: AtomicInteger,
    private val total: Int,
    private val failedCount: AtomicInteger,
    private val finishedCount: AtomicInteger,
) : Runnable {

    override fun run() {
        // Returning on cancel skips the finished counter, so a canceled batch never sends onError.
        if (downloader.canceled) return

        val maxRetries = downloader.maxRetries
        var succeeded = false
        var retry = 0
        // retry runs from 0 to maxRetries, so maxRetries = 5 gives up to 6 attempts. An
        // InterruptedException only changes which log level is used.
        while (retry <= maxRetries) {
            if (downloader.canceled) return

            val error = attempt()

            if (error == null) {
                successCount.incrementAndGet().let {
                    // Percent of items that succeeded: 2 of 3 gives 66.67, rounded to 67. It
                    // reaches 100 only when every item has succeeded.
                    downloader.progressListener?.onProgress((it.toFloat() / total * 100).roundToInt())
                }
                succeeded = true
                break
            } else {
                if (error is InterruptedException) {
                    AppLog.debug("Downloader", "Interrupted, skip retry")
                } else {
                    AppLog.warn("Downloader", "$error, retry $retry download ${urlItem.url}")
                }
            }
            retry++
        }
        if (!succeeded) {
            failedCount.incrementAndGet()
        }

        // incrementAndGet is atomic, so at most one task sees finishCount == total and sends the
        // single onError.
        val finishCount = finishedCount.incrementAndGet()
        if (finishCount == total && failedCount.get() > 0) {
            downloader.progressListener?.onError(
                DownloadException(
                    "", "Download ${failedCount.get()} failed"
                )
            )
        }
    }

    private fun attempt(): Exception? {
        if (downloader.canceled) return RuntimeException("Download canceled")

        var tempFile: File? = null
        try {
            // The signed URL is stored on the item before fetchEtag runs, because fetchEtag
            // requests urlItem.tokenUrl.
            urlItem.tokenUrl = CdnUrlSigner.instance.signUrl(urlItem.url)

            // 获取 etag
            downloader.etagFetcher.fetchEtag(urlItem)

            // A target file that already exists counts as a success without any download.
            if (urlItem.getFile().exists()) return null

            val request = Request.Builder().url(urlItem.tokenUrl).build()

            val call = RealCall(downloader.client, request, false)
            // The call is recorded so that cancel() can abort it mid-request.
            downloader.activeCalls.add(call)

            AppLog.debug("Downloader", "Download start $index ${urlItem.tokenUrl}")
            val response = call.execute()

            // A 403 starts a config refresh with CdnErrorHandler as its callback. Any other
            // non-2xx code fails this attempt.
            if (response.code == 403) {
                OperationConfigModel.instance.fetchConfig(
                    update = true,
                    onFinish = CdnErrorHandler
                )
            } else if (response.code / 100 != 2) {
                throw DownloadResponseFailedException(urlItem.tokenUrl, response.code)
            }

            val body = response.body!!
            // contentLength is -1 when the length is unknown, and then the space and length checks
            // below both pass.
            val bytesTotal = body.contentLength()

            tempFile =
                File.createTempFile("${index}_${System.currentTimeMillis()}", null, StorageDirs.cacheDir())
            if (FileUtils.getAvailableBytes(tempFile) < bytesTotal) {
                throw NotFileSpaceException(urlItem.url, bytesTotal)
            }

            var bytesCopied = 0L
            val source = body.source()
            val sink = tempFile.sink().buffer()
            // Bytes are read straight into the sink's own buffer, and emit() writes complete
            // segments to the file.
            val buffer = sink.buffer
            while (true) {
                val bytesRead = source.read(buffer, 4096L)
                if (bytesRead == -1L) break
                sink.emit()
                bytesCopied += bytesRead
            }
            // This check runs only when a length was sent. For example, 1000 bytes expected but
            // 800 copied throws.
            if (bytesTotal > 0 && bytesCopied != bytesTotal) {
                throw DownloadCheckException(urlItem.url, bytesTotal, bytesCopied)
            }
            // flush writes any buffered bytes left into the temp file before the copy.
            sink.flush()
            // The file is written to a temp file first, and a target left by a copy that fails part
            // way is removed.
            try {
                tempFile.copyTo(
                    urlItem.getFile(), overwrite = true
                )
            } catch (e: Exception) {
                urlItem.getFile().delete()
                throw e
            }
            source.close()
            sink.close()

            AppLog.debug("Downloader", "Download end $index")
        } catch (e: Exception) {
            return e
        } finally {
            // The temp file is deleted on both success and failure. A null tempFile means none was
            // created.
            deleteTempFile(tempFile)
        }
        return null
    }

    /**
     * Errors are logged, not thrown, so cleanup in finally cannot replace the attempt's result.
     */
    private fun deleteTempFile(file: File?) {
        file?.let {
            try {
                file.delete()
            } catch (e: Exception) {
                AppLog.error("Downloader", "Delete temp file failed", e)
            }
        }
    }
}
