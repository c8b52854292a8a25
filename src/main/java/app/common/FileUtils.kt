/*
 * File helpers for free-space queries, stream copying, deletion, quiet closing and size totals.
 * getFileSize and getDirectorySize call each other to walk a directory tree recursively.
 */
package app.common

import android.os.Build
import android.os.StatFs
import androidx.annotation.WorkerThread
import e.a.a.a.log.AppLog
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.file.Files

object FileUtils {
    /**
     * Matches a dot, forward slash, backslash, colon or any whitespace character.
     */
    val CHARS_PATTERN = Regex("[./\\\\:\\s]")

    //可用空间
    fun getAvailableBytes(file: File): Long {
        val stat = StatFs(file.absolutePath)
        // Free bytes are the block size times the count of available blocks.
        return stat.blockSizeLong * stat.availableBlocksLong
    }

    fun copyToFile(input: InputStream, destPath: String) {
        val target = File(destPath)
        // Opening this stream replaces any existing file at destPath; the input stream is never
        // closed here, so the caller stays responsible for it.
        val bos = FileOutputStream(target)
        var bytesRead = 0
        val buffer = ByteArray(4096)
        while (input.read(buffer).also { bytesRead = it } != -1) {
            bos.write(buffer, 0, bytesRead)
        }
        bos.close()
    }

    @WorkerThread
    fun deleteFile(file: File) {
        // A missing path is ignored, and the results of the delete calls are not checked.
        if (!file.exists()) return
        if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }
    }

    //安全关闭，抛错不影响
    fun safeClose(closeable: Closeable) {
        try {
            closeable.close()
        } catch (e: Exception) {
            AppLog.error("FileUtils", "safeClose", e)
        }
    }

    //获取文件大小
    fun getFileSize(file: File): Long {
        return if (file.isDirectory) getDirectorySize(file) else file.length()
    }

    //获取文件夹大小
    fun getDirectorySize(dir: File): Long {
        // listFiles returns null when dir is not a directory or cannot be read, which gives a size
        // of 0.
        val files = dir.listFiles() ?: return 0
        var size: Long = 0
        for (file in files) {
            // On API 26 and above, symbolic links are skipped so a link is not followed into
            // another tree or counted twice; older versions count every entry.
            val canWork = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0之后有个新的方法 判断文件非链接 才会继续获取
                !Files.isSymbolicLink(file.toPath())
            } else {
                //为了统一逻辑 8.0之前 直接默认通过了
                true
            }
            if (canWork) {
                size += getFileSize(file)
                // A negative running total means the Long sum wrapped; the loop stops and returns
                // that negative value as is.
                if (size < 0) {
                    break
                }
            }
        }
        return size
    }
}
