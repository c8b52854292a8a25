/*
 * Finishes an export after rendering: marks the first export done, clears the pre-resize cache,
 * adds music, saves the video to the media store, and passes its file path and URI to the callback
 * on the main thread. Failures are posted to the error LiveData instead of being thrown.
 */
package app.editor.export

import app.codec.MoviePlanManager
import app.common.AppContextHolder
import app.common.FileUtils
import app.common.MediaStoreUtils
import app.common.StorageDirs
import app.common.Utils
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.exceptions.SaveToAlbumException
import com.dormelia.salad.editor.render.export.ExportViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun ExportViewModel.finishExport() {
    SaladSpCache.finishedFirstExported = true
    // Clear the intermediate resize cache
    StorageDirs.subDir(StorageDirs.cacheDir(), "pre_resize").deleteRecursively()

    val resolution = MoviePlanManager.instance.resolution
    try {
        val outputPath = ExportViewModel.addMusic(videoPath, musicConfig)
        // Duration is scaled by 1000 into milliseconds, e.g. 12.5 becomes 12500.
        val durationMillis = (MoviePlanManager.instance.duration * 1000).toLong()
        val shareUri = MediaStoreUtils.saveVideo(
            videoPath = outputPath,
            width = resolution.width,
            height = resolution.height,
            pts = durationMillis,
            format = "mp4",
        )

        mainProgress.postValue(100)
        FileUtils.deleteFile(File(outputPath))

        val shareVideoPath = Utils.getPathFromUri(AppContextHolder.appContext, shareUri)
        // If the URI resolves to no path, an error is posted and the callback is skipped, even
        // though progress already shows 100.
        if (shareVideoPath.isNullOrEmpty()) {
            error.postValue(SaveToAlbumException("Share path empty"))
            return
        }

        withContext(Dispatchers.Main) {
            exportResultCallback?.invoke(shareVideoPath, shareUri)
        }
    } catch (e: Exception) {
        error.postValue(SaveToAlbumException(e.message ?: "save failed"))
    }
}
