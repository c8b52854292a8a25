/*
 * Turns the picked media into the Photo entries of the start-make request and reports
 * whole-percent progress as it goes. collect fills the shared photos list and replaces whatever an
 * earlier call put there. For an image, the original size comes from a bounds-only decode of the
 * file. For a video, the thumbnail size is used.
 */
package app.base.main.editor.render

import android.graphics.BitmapFactory
import app.common.AppContextHolder
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.editor.data.ProjectStartMakeRequest

/**
 * Describes the user's selection for the plan request: one photo entry per media, with its size,
 * kind, dates and (for a video) its cut.
 */
class PhotoCollector {

    /**
     * Filled by collect and read by whoever sends the request afterwards; it holds one entry per
     * media, in the order given.
     */
    val photos = ArrayList<ProjectStartMakeRequest.Photo>()

    fun collect(medias: List<MediaStoreMedia>, onProgress: (Int) -> Unit) {
        // Clearing first makes a repeated collect replace the earlier selection instead of
        // appending to it.
        photos.clear()
        medias.forEachIndexed { index, media ->
            val (width, height) = if (media.isImage) imageSize(media) else media.thumbWidth to media.thumbHeight
            // width and height always carry the thumbnail size, while originWidth and originHeight
            // carry the decoded size. duration is the cut length for a video (cutTo 8, cutFrom 3
            // gives 5.0) and 0.0 for an image.
            photos += ProjectStartMakeRequest.Photo(
                cutFrom = media.cutFrom.toDouble(),
                dateTime = media.dateAddedTimestamp,
                duration = if (media.isVideo) (media.cutTo - media.cutFrom).toDouble() else 0.0,
                width = media.thumbWidth,
                height = media.thumbHeight,
                id = media.uri.toString(),
                mediaType = if (media.isVideo) "video" else "image",
                modificationDate = media.dateAddedTimestamp,
                originHeight = height,
                originWidth = width,
            )
            // Integer percent done: for 3 media the calls report 33, 66 and 100. An empty list
            // never gets here, so the division never sees zero.
            onProgress((index + 1) * 100 / medias.size)
        }
    }

    /** The image's own size, read from its header; the thumbnail's when it can't be read. */
    private fun imageSize(media: MediaStoreMedia): Pair<Int, Int> {
        // inJustDecodeBounds makes the decoder fill only outWidth and outHeight, without
        // allocating pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A failed open or decode is swallowed, so the size fields stay unset and the check below
        // falls back to the thumbnail.
        runCatching {
            AppContextHolder.appContext.contentResolver.openInputStream(media.uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
        }
        // A positive width counts as a successful read. Anything else returns the thumbnail size.
        return if (options.outWidth > 0) options.outWidth to options.outHeight else media.thumbWidth to media.thumbHeight
    }
}
