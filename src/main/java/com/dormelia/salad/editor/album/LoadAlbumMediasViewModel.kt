/*
 * Queries the external MediaStore for images, videos or both on the IO dispatcher. It groups the
 * rows into albums keyed by bucket name, plus a combined "all" album, and returns those albums
 * sorted. loadBuckets does all the work: it builds the column list for the SDK level and reads
 * rows newest first. It drops excluded buckets and long videos, presets a 2-second cut window on
 * each video, then wraps every list in a MediaStoreAlbum. The final order comes from two chained
 * stable sorts: media count descending, then the priority-name comparator.
 */
package com.dormelia.salad.editor.album

import android.app.Application
import android.os.Build
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ext.res.util.AppStrings
import app.common.StorageDirs
import e.a.a.a.model.MediaStoreAlbum
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.editor.R
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询和加载全部图片和视频; 桶名和 app 缓存目录, 文件归档目录 相同的, 不要.
 * 为了简单把所有媒体按桶进行分类, 一个分类对应一个列表.
 */
class LoadAlbumMediasViewModel(application: Application) :
    AndroidViewModel(application) {

    val mutableBuckets = MutableLiveData<List<MediaStoreAlbum>>()
    val buckets: LiveData<List<MediaStoreAlbum>> = mutableBuckets

    /**
     * Lowercased with the default locale, as bucketComparator lowercases album names. The position
     * in this list is the rank, so "all" ranks highest and any name not listed gets -1.
     */
    private val priorityNames =
        listOf(
            "screenshots",
            AppStrings.getString(R.string.album_salad).lowercase(Locale.getDefault()),
            "camera",
            "movies",
            "all"
        )

    // 排序: 名字在 priorityNames 里的相册排在前面, 下标越大越靠前;
    // 其余的相册保持按照 media 数量倒序的顺序.
    private val bucketComparator = object : Comparator<MediaStoreAlbum> {
        override fun compare(o1: MediaStoreAlbum, o2: MediaStoreAlbum): Int {
            val priority1 = priorityNames.indexOf(o1.name.lowercase(Locale.getDefault()))
            val priority2 = priorityNames.indexOf(o2.name.lowercase(Locale.getDefault()))
            // For example, comparing camera (2) with all (4) returns 2, which puts all before
            // camera. Two unlisted names (-1, -1) return 0 and keep their earlier order.
            return priority2 - priority1
        }
    }

    /**
     * The arguments are swapped so that albums with more media sort first.
     */
    private class MediaCountComparator : Comparator<MediaStoreAlbum> {
        override fun compare(o1: MediaStoreAlbum, o2: MediaStoreAlbum): Int =
            o2.mediaCount.compareTo(o1.mediaCount)
    }

    /**
     * Only directory names are compared, not full paths, so any bucket whose name equals either
     * directory's name is skipped.
     */
    private val excludedNames = listOf(StorageDirs.cacheDir().name, StorageDirs.permanentDir().name)

    suspend fun loadBuckets(
        includeImage: Boolean,
        includeVideo: Boolean
    ): List<MediaStoreAlbum> {
        val bucketMap = hashMapOf<String, ArrayList<MediaStoreMedia>>()
        // Seeded so that every kept media also lands in the combined album; if no row survives,
        // the empty filter at the end removes it.
        bucketMap["all"] = arrayListOf()
        withContext(Dispatchers.IO) {
            val columns = arrayListOf<String>(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DURATION
            ).apply {
                // From Q the bucket columns are read directly; before Q only the file path is
                // fetched, and the bucket name comes from its parent directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    add(MediaStore.Files.FileColumns.BUCKET_ID)
                    add(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
                    add(MediaStore.Files.FileColumns.ORIENTATION)
                } else {
                    add(MediaStore.Files.FileColumns.DATA)
                }
            }
            // The selection always has two MEDIA_TYPE placeholders, so a single type is repeated
            // to fill both; asking for neither type throws IllegalStateException through error.
            val selectionArgs1: Array<String>
            if (includeImage && includeVideo) {
                selectionArgs1 = arrayOf(
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}",
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
                )
            } else if (includeImage && !includeVideo) {
                selectionArgs1 = arrayOf(
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}",
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"
                )
            } else if (!includeImage && includeVideo) {
                selectionArgs1 = arrayOf(
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}",
                    "${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
                )
            } else {
                error("Must include image or video or (image and video)")
            }
            // A null cursor skips the whole block, so the result is an empty list. DATE_ADDED DESC
            // makes every album list newest first.
            getApplication<Application>().contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                columns.toTypedArray(), // set columns to null to get ALL
                "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?)"
                        + " AND ${MediaStore.Files.FileColumns.SIZE}>0",
                selectionArgs1,
                "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
            )?.use {
                val idIndex = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                val dateIndex = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
                val mimeIndex = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                val durationColumnIndex = it.getColumnIndex(MediaStore.Files.FileColumns.DURATION)
                val bucketNameColumnIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
                } else -1
                val bucketIdColumnIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)
                } else -1
                val dataColumnIndex = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    it.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                } else -1
                while (it.moveToNext()) {
                    // The name is taken first from the bucket display name and then from the
                    // bucket id. On pre-Q devices it comes from the parent directory name instead.
                    // Rows where all of these fail go into the "" bucket.
                    var bucketName =
                        if (bucketNameColumnIndex > -1) it.getString(bucketNameColumnIndex) ?: ""
                        else ""
                    if (bucketName.isEmpty() && bucketIdColumnIndex > -1) {
                        bucketName = it.getString(bucketIdColumnIndex) ?: ""
                    }
                    if (bucketName.isEmpty() && dataColumnIndex > -1) {
                        it.getString(dataColumnIndex)?.let { path ->
                            // 旧系统没有桶名, 用文件所在目录名代替
                            val path = File(path)
                            bucketName = path.parentFile?.name ?: ""
                        }
                    }
                    // 缓存目录或者 permanent 目录 下的图片视频不显示到相册里边.
                    if (excludedNames.contains(bucketName)) {
                        continue
                    }
                    val duration =
                        if (durationColumnIndex > -1 && !it.isNull(durationColumnIndex)) {
                            it.getLong(durationColumnIndex)
                        } else 0L
                    // DURATION is in milliseconds, so 90500 becomes 90.5 seconds; a missing or
                    // null value becomes 0.
                    val mediaDuration = duration / 1000f
                    val contentId = it.getLong(idIndex)
                    // Rows without a MIME type are skipped entirely, including from "all".
                    val mimeType = it.getString(mimeIndex) ?: continue
                    val dateAdded = it.getLong(dateIndex)
                    val media =
                        MediaStoreMedia(contentId, mimeType, dateAdded, bucketName, mediaDuration, 0f, 0f, 0, 0, 0, 1f)
                    if (media.isVideo && media.duration > 120) {
                        // video longer than 2min
                        continue
                    }
                    if (media.isVideo) {
                        val lintApply = media.duration
                        // 默认截取从中间开始的 2 秒
                        val cutFrom = if (0F == lintApply) 0F else lintApply * 100 / 2 / 100
                        val cutTo = cutFrom + 2
                        if (cutTo <= media.duration) {
                            media.cutFrom = cutFrom
                            media.cutTo = cutTo
                        } else {
                            // For a 3 s video, the start is moved back so the window ends at the
                            // video's end: 1 to 3. Videos of 2 s or less run 0 to duration, and a
                            // zero-length video gets 0 to 0.
                            media.cutFrom = if (media.duration <= 2F) 0F else (media.duration - 2F)
                            media.cutTo = media.duration
                        }
                    }
                    // The list is created lazily on the first media of each bucket.
                    if (bucketMap[bucketName].isNullOrEmpty()) {
                        bucketMap[bucketName] = arrayListOf()
                    }
                    bucketMap[bucketName]?.add(media)
                    bucketMap["all"]?.add(media)
                }
            }
        }
        // Each media in "all" also belongs to its own bucket album, so extraInfo ends up pointing
        // to whichever of the two HashMap iterates last.
        return bucketMap.filter { it.value.isNotEmpty() }
            .map {
                val album = MediaStoreAlbum(
                    it.key,
                    it.value
                )
                it.value.forEach { value ->
                    value.extraInfo = album
                }
                album
            }
            .sortedWith(MediaCountComparator())
            .sortedWith(bucketComparator)
    }

    public override fun onCleared() {
    }
}
