/*
 * Resolves the app's cache, private and permanent folders, creating them on each call and
 * replacing a plain file of the same name with a directory. Everything reads
 * AppContextHolder.appContext. albumName is read once when the object is first used, so the
 * context must be set before any member is touched.
 */
package app.common

import android.net.Uri
import android.os.Environment
import com.dormelia.salad.core.R
import java.io.File

/**
 * 应用缓存目录
 */
object StorageDirs {
    fun subDir(parentFile: File, dirName: String): File {
        val dir = File(parentFile, dirName)
        // A plain file at this path is deleted so mkdir can create the directory in its place.
        if (dir.exists() && !dir.isDirectory) {
            dir.delete()
            dir.mkdir()
        } else if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    fun localVideoPath(uri: Uri): String {
        // Calling cacheDir creates that folder. A uri ending in 42 maps to salad_cache/42.mp4, and
        // a null segment gives null.mp4.
        val outfile = File(cacheDir(), "${uri.lastPathSegment}.mp4")
        return outfile.absolutePath
    }

    /**
     * 获取cache文件目录，有外部存储优先获取外部存储目录
     */
    fun cacheDir(): File {
        // External cache is used only while external storage reports MEDIA_MOUNTED.
        val rootDir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            File(appContext.externalCacheDir, "salad_cache")
        } else {
            File(appContext.cacheDir, "salad_cache")
        }
        if (rootDir.exists() && !rootDir.isDirectory) {
            rootDir.delete()
            rootDir.mkdir()
        } else if (!rootDir.exists()) {
            rootDir.mkdir()
        }
        return rootDir
    }

    /**
     * 私有文件目录
     */
    fun privateDir(): File {
        val rootDir =
            File(appContext.filesDir, "salad_private")
        if (rootDir.exists() && !rootDir.isDirectory) {
            rootDir.delete()
            rootDir.mkdir()
        } else if (!rootDir.exists()) {
            rootDir.mkdir()
        }
        return rootDir
    }

    /**
     * 缓存目录下的音频目录
     */
    fun audioDir(): File {
        return subDir(cacheDir(), "audio")
    }

    /**
     * 获取永久文件目录，有外部存储优先获取外部存储目录
     */
    fun permanentDir(): File {
        val rootDir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            File(appContext.getExternalFilesDir(null), "salad_permanent")
        } else {
            File(appContext.filesDir, "salad_permanent")
        }
        if (rootDir.exists() && !rootDir.isDirectory) {
            rootDir.delete()
            rootDir.mkdir()
        } else if (!rootDir.exists()) {
            rootDir.mkdir()
        }
        return rootDir
    }

    /**
     * 相册的路径名
     */
    val albumName: String = AppContextHolder.appContext.getString(R.string.album_salad)

    /** The running application's, read at each use like the folders below. */
    val appContext get() = AppContextHolder.appContext

    /**
     * A new array on each read, which also creates both folders.
     */
    val cacheDirs get() = arrayOf(cacheDir(), privateDir())
}
