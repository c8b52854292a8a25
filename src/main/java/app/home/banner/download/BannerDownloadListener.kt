/*
 * Logs banner pre-download progress at debug level and errors with their exception under one tag.
 */
package app.home.banner.download

import app.download.DownloadListener
import e.a.a.a.log.AppLog

class BannerDownloadListener : DownloadListener {
    override fun onProgress(percent: Int) {
        AppLog.debug("BannerPreDownload", "percent: $percent")
    }

    override fun onError(exception: Exception) {
        AppLog.error("BannerPreDownload", "error:", exception)
    }
}
