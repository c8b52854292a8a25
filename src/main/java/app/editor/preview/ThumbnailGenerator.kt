/*
 * Renders a small square bitmap for each resource of each paragraph in the current movie plan,
 * saves it as a PNG in the cache directory and records its path under a ThumbKey. Local videos and
 * all non-local URIs are decoded at the cut's start frame. Non-local URIs are first resolved to a
 * local path through the plan manager, and local non-video URIs are loaded as they are. Progress
 * is reported once per finished paragraph. Each Glide request blocks until it completes, so
 * generateThumbnails has to run off the main thread.
 */
package app.editor.preview

import android.net.Uri
import app.codec.MoviePlanManager
import app.common.AppContextHolder
import app.common.StorageDirs
import app.editor.preview.isLocalUri
import app.editor.preview.isVideoUri
import e.a.a.a.log.AppLog
import com.bumptech.glide.Glide
import app.editor.preview.dpToPx
import app.editor.preview.saveBitmap
import java.io.File
import java.util.HashMap

class ThumbnailGenerator() {

    /**
     * Every Glide override gets this one pixel value as both width and height.
     */
    private val thumbSize = dpToPx(56)

    /**
     * Entries stay until clearCache, so a rerun skips keys it has already seen; thumbPaths returns
     * this same map behind a read-only type.
     */
    private val thumbCache = HashMap<ThumbKey, String>()

    val thumbPaths: Map<ThumbKey, String> get() = thumbCache

    fun generateThumbnails(
        onProgress: ((progress: Float) -> Unit)? = null,
    ) {
        val glideRequestManager = Glide.with(AppContextHolder.appContext)

        val paragraphs = MoviePlanManager.instance
            .moviePlan.moviePlan.paragraphs

        paragraphs.forEachIndexed { pi, paragraph ->
            paragraph.resources.forEachIndexed { ri, resource ->
                val frameUs = resource.cutPolicy?.let {
                    (it.from * it.rate * 1000000L).toLong()
                } ?: 0L

                val key = ThumbKey(pi, ri, resource.uri, frameUs)

                // This skips only the current resource; the paragraph's progress is still
                // reported.
                if (thumbCache.containsKey(key)) {
                    return@forEachIndexed
                }

                AppLog.debug("TrackThumbnail", "generate thumb for: ${resource.uri}")

                val bitmap = when {
                    resource.uri.isLocalUri() -> {
                        if (resource.uri.isVideoUri()) {
                            // grab the frame at the start of the cut
                            glideRequestManager
                                .asBitmap()
                                .override(thumbSize, thumbSize)
                                .load(StorageDirs.localVideoPath(Uri.parse(resource.uri)))
                                .frame(frameUs)
                                .submit().get()
                        } else {
                            glideRequestManager
                                .asBitmap()
                                .override(thumbSize, thumbSize)
                                .load(resource.uri)
                                .submit().get()
                        }
                    }

                    else -> {
                        // Non-local URIs are always decoded at frameUs, whether or not they are
                        // video.
                        val localPath = MoviePlanManager.instance
                            .findLocalPath(resource.uri)

                        glideRequestManager
                            .asBitmap()
                            .override(thumbSize, thumbSize)
                            .load(localPath)
                            .frame(frameUs)
                            .submit().get()
                    }
                }

                val file = File(StorageDirs.cacheDir(), "thumb_${System.currentTimeMillis()}.png")

                saveBitmap(bitmap, file.absolutePath)

                thumbCache[key] = file.absolutePath

                AppLog.debug("TrackThumbnail", "generate thumb done for: ${resource.uri}")
            }

            // This runs once per paragraph, so four paragraphs give 0.25, 0.5, 0.75 and 1.0. An
            // empty plan never gets here, so total is never zero.
            notifyProgress(
                onProgress = onProgress,
                done = pi + 1,
                total = paragraphs.size
            )
        }
    }

    private fun notifyProgress(
        onProgress: ((progress: Float) -> Unit)?,
        done: Int,
        total: Int,
    ) {
        val p = done.toFloat() / total

        onProgress?.invoke(p)
    }

    fun clearCache() = thumbCache.clear()
}
