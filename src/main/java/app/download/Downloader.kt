/*
 * Contract for starting a batch download with a listener, and for cancelling it.
 */
package app.download

interface Downloader {

    fun download(urls: List<UrlItem>, onProgress: DownloadListener)

    fun cancel()
}
