package app.home.async

import app.download.PreDownloadHolder
import app.download.PreDownloadListener
import app.download.UrlDownloader
import app.download.UrlItem
import app.salad.lib.common.result.ApiResult
import e.a.a.a.log.AppLog
import com.dormelia.salad.home.HomeViewModel
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the materials of a template and submits their URLs to PreDownloadHolder on the main thread
class TemplateMaterialLoader(private val viewModel: HomeViewModel, private val templateId: String) {
    suspend fun load() {
        val result = viewModel.templateRepository.getTemplateMaterials(templateId)

        // PreDownloadHolder state is only touched on the main thread, which keeps these steps from
        // racing.
        withContext(Dispatchers.Main) {
            val material = (result as? ApiResult.Success)?.data
            // without materials an empty list is submitted, which marks the pre-download as finished
            val urls = if (material != null) {
                (material.caption + material.effect + material.subtitle).distinct()
                    .map { sticker -> UrlItem(sticker.uri, sticker.etag, "") }
            } else {
                emptyList()
            }
            AppLog.debug("PreDownloader", "submit $urls")
            // Cancels any earlier download first so a new template never shares the holder with an
            // old one.
            PreDownloadHolder.downloader?.cancel()
            // The latch is reused while still open, so a waiter from a previous submit is released
            // by this run.
            if (PreDownloadHolder.latch == null || PreDownloadHolder.latch?.count == 0L) PreDownloadHolder.latch = CountDownLatch(1)
            if (urls.isEmpty()) {
                // With nothing to download the pre-download is finished at once and waiters are
                // released.
                PreDownloadHolder.finished = true
                PreDownloadHolder.latch?.countDown()
                return@withContext
            }
            PreDownloadHolder.finished = false
            PreDownloadHolder.startTime = System.currentTimeMillis()
            PreDownloadHolder.downloader = UrlDownloader()
            PreDownloadHolder.downloader?.download(urls, PreDownloadListener())
        }
    }
}
