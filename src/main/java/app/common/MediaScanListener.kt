/*
 * A scan callback that releases a waiting thread by counting down the given latch, then logs the
 * scanned path and uri.
 */
package app.common

import android.media.MediaScannerConnection
import android.net.Uri
import e.a.a.a.log.AppLog
import java.util.concurrent.CountDownLatch

class MediaScanListener(private val latch: CountDownLatch) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        latch.countDown()
        AppLog.debug("MediaStore", "onScanComplete uri:${uri} path:${path}")
    }
}
