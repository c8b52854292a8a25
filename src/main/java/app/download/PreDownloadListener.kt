/*
 * Records a pre-download's outcome in PreDownloadHolder. Progress of 100 sets finished to true and
 * an error sets it to false. Both stamp endTime and release the latch.
 */
package app.download

import e.a.a.a.log.AppLog

/**
 * 预下载进度监控
 */
class PreDownloadListener : DownloadListener {

    override fun onError(exception: Exception) {
        AppLog.error("PreDownloader", "download", exception)

        PreDownloadHolder.endTime = System.currentTimeMillis()
        PreDownloadHolder.finished = false

        PreDownloadHolder.latch?.countDown()
    }

    override fun onProgress(progress: Int) {
        // Intermediate percents are ignored; only 100 ends the wait.
        when (progress) {
            100 -> {
                AppLog.debug("PreDownloader", "pre download finish")

                PreDownloadHolder.endTime = System.currentTimeMillis()
                PreDownloadHolder.finished = true

                PreDownloadHolder.latch?.countDown()
            }
        }
    }
}
