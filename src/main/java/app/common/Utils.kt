/*
 * Classifies strings as image or video by two routes. Local uris (content or file scheme) ask the
 * ContentResolver for their mime type. Paths and URLs go by their lowercased file extension. The
 * object also picks a material's resolution variant by width and reads a media store row's file
 * path.
 */
package app.common

import android.net.Uri
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Material.ResolutionUri

/**
 * Kinds of the uris and paths a movie plan holds: the user's media (content or file uris) and the
 * downloaded materials (http urls, local paths).
 */
object Utils {
    /**
     * Matched against the lowercased text after the last dot, so "A.JPG" counts as an image.
     */
    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic")
    private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "m4v", "3gp", "webm", "mkv")

    fun isLocalUri(uri: String): Boolean = uri.startsWith("content://") || uri.startsWith("file://")

    /**
     * Non-local strings are rejected before any resolver call is made.
     */
    fun isLocalImage(uri: String): Boolean = isLocalUri(uri) && localType(uri).startsWith("image")

    fun isLocalVideo(uri: String): Boolean = isLocalUri(uri) && localType(uri).startsWith("video")

    /**
     * A path with no dot yields an empty extension, which matches neither set.
     */
    fun isVideoPath(path: String): Boolean = extension(path) in VIDEO_EXTENSIONS

    fun isImagePath(path: String): Boolean = extension(path) in IMAGE_EXTENSIONS

    fun isVideoUrl(url: String): Boolean = isVideoPath(Uri.parse(url).path ?: "")

    fun isImageUrl(url: String): Boolean = isImagePath(Uri.parse(url).path ?: "")

    /**
     * The variant made for the plan's output [width]; null when the material has none.
     */
    fun findResolution(uris: List<ResolutionUri>, width: Int): ResolutionUri? =
        uris.find { it.resolution.width == width }

    /**
     * For example, "clip.final.MP4" gives "mp4" and "noext" gives "".
     */
    private fun extension(path: String): String = path.substringAfterLast('.', "").lowercase()

    /**
     * The resolver's mime type, else the one the file name or the media store path tells.
     */
    private fun localType(uri: String): String {
        val parsed = Uri.parse(uri)
        // An exception from the resolver is treated like an unknown type instead of being thrown.
        val type = runCatching { AppContextHolder.appContext.contentResolver.getType(parsed) }.getOrNull()
        if (type != null) return type
        // Fallback for uris the resolver can't type: the extension decides first, then a media
        // store path segment, so "/external/images/media/5" counts as an image.
        val path = parsed.path ?: ""
        return when {
            isImagePath(path) || path.contains("/images/") -> "image"
            isVideoPath(path) || path.contains("/video/") -> "video"
            else -> ""
        }
    }

    /** Whether [frameType] is the landscape frame ("horizontal"). */
    fun isHorizontal(frameType: String): Boolean = frameType == "horizontal"

    /** The file path of a media store [uri] (its DATA column), or null when it has none. */
    fun getPathFromUri(context: android.content.Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(android.provider.MediaStore.MediaColumns.DATA), null, null, null)?.use {
            // The first row's DATA value. It is null when the cursor is empty or the query returns
            // no cursor.
            if (it.moveToFirst()) it.getString(0) else null
        }
}

/** A video among the user's own media. */
val String.isLocalVideoUrl: Boolean
    get() = Utils.isLocalVideo(this)

/** A stock (scenery-shot) video from the server. */
val String.isVRVideoUrl: Boolean
    get() = startsWith("http") && Utils.isVideoUrl(this)
