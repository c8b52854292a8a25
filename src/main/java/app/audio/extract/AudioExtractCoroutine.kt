/*
 * Extracts the audio track of a video given by content Uri and saves it as a named music record.
 * The video is copied into a cache file, checked for an audio track, handed to the editor feature
 * to export an mp3 into a permanent folder, then deleted. Progress goes through
 * mutableExtractResult: loading first, then, after a 1.5 second delay, either LoadError or Loaded.
 * Any failure in the extraction step is caught and published rather than thrown, and
 * mutableExtractState also receives the saved item.
 */
package app.audio.extract

import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import app.common.FileUtils
import app.common.StorageDirs
import app.feature.FeatureRegistry
import app.feature.music.model.MusicItem
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.music.R
import com.dormelia.salad.music.viewmodel.AudioExtractViewModel
import com.dormelia.salad.music.viewmodel.ExtractException
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import ui.common.ViewState

suspend fun AudioExtractViewModel.extractAudio(
    contentUri: Uri,
    mime: String,
    media: MediaStoreMedia
) {
    mutableExtractResult.value = ViewState.ExtractStateLoading
    var error: Throwable? = null
    val result = withContext(Dispatchers.IO) {
        try {
            val input = getApplication<Application>().contentResolver.openInputStream(contentUri)
                ?: throw ExtractException.create(1)

            // Returns null when MimeTypeMap knows no extension, so the copy is named
            // "video_<millis>" without a suffix, while "video/mp4" would give
            // "video_<millis>.mp4".
            fun guessExt(mime: String): String? {
                return MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(mime)
                    .takeIf { !it.isNullOrEmpty() }
            }

            val videoName = "video_" + System.currentTimeMillis().let {
                val ext = guessExt(mime)
                if (ext != null) "$it.$ext" else "$it"
            }
            val destFile = File(
                StorageDirs.subDir(StorageDirs.cacheDir(), "video"),
                videoName
            ).also {
                FileUtils.copyToFile(
                    input = input, destPath = it.absolutePath
                )
            }

            val outputName = "audio_${System.currentTimeMillis()}.mp3"
            val dest = File(StorageDirs.subDir(StorageDirs.permanentDir(), "music_records"), outputName).absolutePath

            // When the metadata can't be read, the video is assumed to have audio
            val hasAudio = try {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(destFile.absolutePath)
                // A missing key yields null and counts as no audio, unlike an exception, which
                // counts as having audio.
                val hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)?.equals("yes", ignoreCase = true) ?: false
                hasAudio
            } catch (t: Throwable) {
                true
            }
            if (!hasAudio) {
                // Code 0 is used only for a missing audio track; unreadable input and a failed
                // export both use code 1.
                throw ExtractException.create(0)
            }

            val defaultService = FeatureRegistry.editorFeature.value
            val ok = defaultService.exportVideo(destFile.absolutePath, dest)
            if (!ok) {
                destFile.delete()
                throw ExtractException.create(1)
            }
            destFile.delete()
            // The id is the output name without ".mp3", for example "audio_<millis>", and the
            // duration is copied from the MediaStore entry rather than measured from the exported
            // file.
            MusicItem(
                id = outputName.substringBeforeLast('.'),
                name = "",
                type = "mp3",
                source = "video",
                path = dest
            ).also {
                it.duration = media.duration.toLong()
            }
        } catch (t: Throwable) {
            // The error is kept for the LoadError state, and the null result is what signals
            // failure below.
            error = t
            null
        }
    }
    if (result == null) {
        delay(1500)
        mutableExtractResult.value = ViewState.LoadError(error)
        return
    }

    val saved = withContext(Dispatchers.IO) {
        (result as MusicItem).apply {
            // Only video-sourced records whose file still exists are kept, and the first one is
            // taken as the latest, so numbering depends on the order the DAO returns them.
            val usedMusicNamesForVideos = musicHistory!!.dao.getVideoRecordsSync().filter {
                File(it.path).isFile
            }
            val baseName = getApplication<Application>().getString(R.string.music_extract_audio_name_prefix)
            val nowMillis = System.currentTimeMillis()
            val todayKey = DensityUtils.formatDate(Date(nowMillis), "yyyy.MM.dd").orEmpty()
            // Continue the numbering of the latest record extracted today
            val startIndex = usedMusicNamesForVideos.firstOrNull()?.name?.let { lastName ->
                val parts = lastName.split('-')
                // Names split on '-' into prefix, date and counter. "<prefix>-<todayKey>-2" gives
                // 3, and "<prefix>-<todayKey>" gives 0 + 1 = 1. A name from another day gives 0,
                // which omits the counter.
                if (parts.size > 1 && parts[1] == todayKey) {
                    val last = parts.getOrNull(2)?.toIntOrNull() ?: 0
                    last + 1
                } else 0
            } ?: 0
            name = buildString {
                append(baseName)
                append('-')
                append(todayKey)
                if (startIndex != 0) {
                    append('-')
                    append(startIndex)
                }
            }
            // apply returns the item itself, so saved is this MusicItem whatever saveRecord
            // returns.
            musicHistory!!.saveRecord(this)
        }
    }
    delay(1500)
    mutableExtractResult.value = ViewState.Loaded(saved)
    mutableExtractState.value = saved
}
