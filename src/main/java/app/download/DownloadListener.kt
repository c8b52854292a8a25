/*
 * Receives a batch's progress as a whole percent, or the error that ended it.
 */
package app.download

interface DownloadListener {

    fun onProgress(progress: Int)

    fun onError(exception: Exception)

}
