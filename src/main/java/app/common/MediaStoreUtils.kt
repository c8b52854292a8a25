/*
 * Copies a finished video into shared storage under Movies/<albumName> and registers it with
 * MediaStore, returning the content Uri. On API 29 and above, the row is placed with RELATIVE_PATH
 * and the bytes go through the resolver. Earlier versions write to an explicit file path, then
 * block until a media scan completes, signalled through MediaScanListener and a CountDownLatch.
 */
package app.common

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.WorkerThread
import e.a.a.a.log.AppLog
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch

object MediaStoreUtils {
    /**
     * Fills the columns shared by both paths; DATE_ADDED is in seconds, so integer division drops
     * the milliseconds, e.g. 5999 ms becomes 5.
     */
    private fun ContentValues.putVideoValues(
        displayName: String,
        mimeType: String,
        width: Int,
        height: Int,
        size: Long,
    ) {
        put(MediaStore.Video.Media.TITLE, displayName)
        put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
        put(MediaStore.Video.Media.MIME_TYPE, mimeType)
        put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        put(MediaStore.Video.Media.SIZE, size)
        put(MediaStore.Video.Media.WIDTH, width)
        put(MediaStore.Video.Media.HEIGHT, height)
    }

    // 保存视频
    @WorkerThread
    fun saveVideo(videoPath: String, width: Int, height: Int, pts: Long, format: String): Uri {
        val rawFile = File(videoPath)
        // Built from format, e.g. "mp4" gives "video/mp4"; the display name is the source file's
        // own name.
        val mimeType = "video/${format}"
        val displayName = rawFile.name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            values.putVideoValues(displayName, mimeType, width, height, rawFile.length())
            val folderName = Environment.DIRECTORY_MOVIES
            val relativeDirName = StorageDirs.albumName
            // Places the entry in a subfolder of the shared Movies directory named after
            // StorageDirs.albumName.
            val relativePath = "$folderName/$relativeDirName"
            values.put(MediaStore.Video.Media.DURATION, pts)
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, relativeDirName)
            values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The RESOLUTION column exists only from API 30; e.g. width 1280 and height 720
                // are stored as "1280x720".
                values.put(
                    MediaStore.Video.Media.RESOLUTION,
                    "${width}x${height}"
                )
            }
            val resolver = AppContextHolder.appContext.contentResolver
            val uri = resolver.insert(collection, values) ?: throw IllegalStateException("Create insert uri failed")
            AppLog.debug("MediaStore", "insert ${uri} to ${collection}")
            val stream = resolver.openOutputStream(uri) ?: throw IllegalStateException("Open stream failed")
            stream.use {
                val input = FileInputStream(rawFile)
                var len: Int
                val bytes = ByteArray(4096)
                // Copies in 4096-byte chunks until read returns -1 (or 0); only the bytes actually
                // read are written.
                do {
                    len = input.read(bytes)
                    if (len > 0) {
                        stream.write(bytes, 0, len)
                    }
                } while (len > 0)
                stream.close()
                input.close()
                AppLog.debug("MediaStore", "copy finish")
            }
            return uri
        } else {
            val values = ContentValues()
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            values.putVideoValues(displayName, mimeType, width, height, rawFile.length())
            val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            val appName = StorageDirs.albumName
            val folder = File(moviesDir, appName)
            // Before API 29, the target folder must exist before MediaStore records a DATA path
            // inside it.
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val file = File(folder, displayName)
            // DATA gives MediaStore the exact file path, and the resolver stream then writes into
            // that file.
            values.put(MediaStore.Video.Media.DATA, file.absolutePath)
            val data = file.absolutePath
            val resolver = AppContextHolder.appContext.contentResolver
            val uri = resolver.insert(collection, values) ?: throw IllegalStateException("Create insert uri failed")
            AppLog.debug("MediaStore", "insert ${uri} to ${collection}")
            val stream = resolver.openOutputStream(uri) ?: throw IllegalStateException("Open stream failed")
            stream.use {
                val input = FileInputStream(rawFile)
                var len: Int
                val bytes = ByteArray(4096)
                do {
                    len = input.read(bytes)
                    if (len > 0) {
                        stream.write(bytes, 0, len)
                    }
                } while (len > 0)
                stream.close()
                input.close()
                AppLog.debug("MediaStore", "copy finish")
            }
            // The scan starts only after the copy, so the indexed file is complete. await holds
            // this thread, with no timeout, until MediaScanListener counts down, so the Uri is
            // returned only after the scan reports back.
            val latch = CountDownLatch(1)
            // 强制刷新图库
            MediaScannerConnection.scanFile(
                AppContextHolder.appContext,
                arrayOf(data),
                arrayOf(mimeType),
                MediaScanListener(latch)
            )
            latch.await()
            return uri
        }
    }
}
