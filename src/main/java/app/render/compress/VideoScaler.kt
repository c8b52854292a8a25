/*
 * Transcodes video items into local files scaled with a 480 dimension and reports percentage
 * progress after each item. processItems runs on the IO dispatcher and walks the items in order.
 * For each local-video URL whose target file is missing, it calls transcodeItem. VR URLs are only
 * logged. transcodeItem copies the content URI into a cache temp file and probes its width and
 * height. It then has the shared transcoder write the scaled video to the same target path that
 * processItems checks, and deletes the temp file.
 */
package app.render.compress

import android.net.Uri
import app.common.AppContextHolder
import app.common.FileUtils
import app.common.StorageDirs
import app.common.isLocalVideoUrl
import app.common.isVRVideoUrl
import e.a.a.a.log.AppLog
import e.a.a.a.video.scale.VideoScaleHelper
import app.util.BitmapUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoScaler {

    data class ScaleItem(
        val url: String,
        val cutFrom: Float,
        val cutTo: Float,
        val speedTimes: Float,
    )

    /**
     * One helper instance is shared by every transcodeItem call on this scaler.
     */
    private val transcoder = VideoScaleHelper()

    suspend fun processItems(
        items: List<ScaleItem>,
        onProgressChange: (Float) -> Unit,
    ) {
        /**
         * With no items the loop would report nothing, so completion is signalled directly.
         */
        if (items.isEmpty()) {
            onProgressChange(100f)
            return
        }

        withContext(Dispatchers.IO) {
            val totalSize = items.size
            // Progress counter starts at 1 so the last item reports 100
            val index = AtomicInteger(1)

            // Items are handled one at a time, and each transcode finishes before the next item
            // starts. An exception from transcodeItem ends the loop and propagates to the caller.
            items.mapIndexed { itemIndex, item ->
                if (item.url.isLocalVideoUrl) {
                    val localVideoPath = StorageDirs.localVideoPath(Uri.parse(item.url))

                    val f = File(localVideoPath)
                    val exists = f.exists()
                    if (exists) {
                        AppLog.debug("hsc", "存在已经压缩过的文件:$localVideoPath")
                    }
                    // Only a missing target triggers transcoding; an existing file from an earlier
                    // run is reused as is.
                    if (!exists) {
                        AppLog.debug("hsc", "本地不存在压缩文件:$localVideoPath")
                        transcodeItem(itemIndex, item)
                    }
                } else if (item.url.isVRVideoUrl) {
                    AppLog.debug("hsc", "空境视频压缩处理")
                }
                // Every item advances progress, including skipped and non-local ones; with 4 items
                // the reports are 25, 50, 75 and 100.
                val currentIndex = index.getAndIncrement()
                onProgressChange(currentIndex.toFloat() / totalSize * 100)
            }
        }
    }

    suspend fun transcodeItem(index: Int, item: ScaleItem) {
        val sourceVideoUri = Uri.parse(item.url)
        val context = AppContextHolder.appContext

        context.contentResolver.openInputStream(sourceVideoUri)?.let { inputStream ->
            val cacheDir = StorageDirs.cacheDir()
            // The timestamp plus the item index keep temp names distinct within one run.
            val tempVideoFile = File(cacheDir, "video_${System.currentTimeMillis()}_$index")

            // 将输入流的内容复制到临时文件
            FileUtils.copyToFile(inputStream, tempVideoFile.absolutePath)
            inputStream.close()

            // Width and height come from probing the copied file, not the original URI.
            val tempInfo = BitmapUtils.probeVideo(tempVideoFile.absolutePath)
            val width = tempInfo.width
            val height = tempInfo.height

            // This is the path processItems checks for existence, so a finished item is skipped
            // next time.
            val targetFile = StorageDirs.localVideoPath(sourceVideoUri)
            transcoder.scaleVideo(
                srcWidth = width,
                srcHeight = height,
                videoDimension = 480,
                src = tempVideoFile.absolutePath,
                target = targetFile
            )
            // 转码完成后删除临时文件
            tempVideoFile.delete()
        } ?: run {
            // Reached when the resolver returns no stream for the URI; the exception propagates
            // out of processItems.
            throw IllegalStateException("")
        }
    }
}
