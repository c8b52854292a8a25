/*
 * Process-wide slot for one banner Downloader, null when none.
 */
package app.home.banner.download

import app.download.Downloader

object BannerDownloadHolder {
    var downloadTask: Downloader? = null
}
