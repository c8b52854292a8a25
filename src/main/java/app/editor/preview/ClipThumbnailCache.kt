/*
 * Builds and caches each movie-plan resource's preview placement and thumbnail path, keyed by
 * ClipKey. buildClips scales every resource's mask hole into preview coordinates from previewSize
 * and previewPosition. A new key gets a thumbnail, with a video frame saved as a PNG when needed,
 * while a known key keeps its thumbnail and gets new geometry. Set both preview fields first,
 * since they start at 1.
 */
package app.editor.preview

import android.graphics.PointF
import android.net.Uri
import android.util.Size
import app.codec.MoviePlanManager
import e.a.a.a.log.AppLog
import app.common.AppContextHolder
import app.common.StorageDirs
import app.editor.preview.isNetworkUri
import app.editor.preview.isVideoFile
import app.editor.preview.isVideoUri
import app.salad.clip.SaladClipData
import com.bumptech.glide.Glide
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.core.utils.DensityUtils
import java.io.File

class ClipThumbnailCache {

    private val clipThumbnails = hashMapOf<ClipKey, SaladClipData>()

    /**
     * Exposes the backing map itself, so callers' edits change the cache.
     */
    val clipThumbnailMap: MutableMap<ClipKey, SaladClipData>
        get() = clipThumbnails

    var previewPosition: PointF = PointF(1f, 1f)
    var previewSize = Size(1, 1)

    fun buildClips(progress: ((Float) -> Unit)? = null) {
        val glide = Glide.with(AppContextHolder.appContext)
        val moviePlan = MoviePlanManager.instance.moviePlan
        var index = 0f
        val paragraphTotal = moviePlan.moviePlan.paragraphs.size
        for ((pi, para) in moviePlan.moviePlan.paragraphs.withIndex()) {
            for ((ri, res) in para.resources.withIndex()) {
                AppLog.debug("ClipDataGenerator", "pre clip: $ri ${res.uri}")
                // 按预览尺寸缩放蒙版镂空区域，得到片段在预览中的位置和尺寸
                val startFrame = res.effectPolicy!!.startFrame
                val mask = res.mask ?: Resource.Mask()
                // Scale maps mask units to preview pixels: preview width 540 over mask width 1080
                // gives 0.5, so an 800x600 hole at (100, 200) becomes 400x300, placed 50, 100 past
                // previewPosition.
                val scale = previewSize.width.toFloat() / mask.width
                val holeWidth = (mask.hole.width * scale).toInt()
                val holeHeight = (mask.hole.height * scale).toInt()
                val clipX = (previewPosition.x + mask.hole.x * scale).toFloat()
                val clipY = (previewPosition.y + mask.hole.y * scale).toFloat()
                // The picture is sized so the hole covers startFrame's share of it: hole width 400
                // with startFrame.width 0.5 gives picWidth 800, and the picture is shifted left by
                // picWidth times startFrame.x.
                val picWidth = (holeWidth / startFrame.width).toInt()
                val picHeight = (holeHeight / startFrame.height).toInt()
                val picClip = SaladClipData(
                    clipX, clipY, holeWidth, holeHeight,
                    clipX - (picWidth * startFrame.x).toFloat(),
                    clipY - (startFrame.y * picHeight).toFloat(),
                    picWidth, picHeight, "", ""
                )
                // The frame part is rate times from times 1,000,000, the same value Glide's
                // frame() gets, which it reads as microseconds; no cutPolicy means 0.
                val key = ClipKey(
                    pi, ri, res.uri,
                    res.cutPolicy?.let { (1000000L * (it.rate * it.from)).toLong() } ?: 0L
                )
                // A cached key keeps its earlier thumbnail, so no frame is decoded again.
                if (clipThumbnails.containsKey(key)) {
                    val original = clipThumbnails[key]
                    val clip = picClip.copy(
                        resourceUri = original!!.resourceUri,
                        originResourceUri = res.uri
                    )
                    clipThumbnails[key] = clip
                } else {
                    var thumbnail: String
                    if (res.uri.isNetworkUri()) {
                        if (res.uri.isVideoUri()) {
                            // submit().get() blocks until the frame is decoded, so buildClips must
                            // run off the main thread.
                            val rp = glide
                                .asBitmap()
                                .override(picClip.picWidth, picClip.picHeight)
                                .load(MoviePlanManager.instance.findLocalPath(res.uri))
                                .frame(res.cutPolicy?.let { (1000000L * (it.rate * it.from)).toLong() } ?: 0L)
                                .submit()
                                .get()
                            val name = "clip_${System.currentTimeMillis()}.png"
                            thumbnail = File(StorageDirs.cacheDir(), name).absolutePath
                            DensityUtils.saveBitmap(rp, thumbnail)
                        } else {
                            // Network URIs that are not video are used directly as the thumbnail.
                            thumbnail = res.uri
                        }
                    } else {
                        // An unresolved local path stores an empty thumbnail.
                        thumbnail = MoviePlanManager.instance.findLocalPath(res.uri) ?: ""
                        if (thumbnail.isNotEmpty() && thumbnail.isVideoFile()) {
                            val rp = glide
                                .asBitmap()
                                .override(picClip.picWidth, picClip.picHeight)
                                .load(thumbnail)
                                .frame(res.cutPolicy?.let { (1000000L * (it.rate * it.from)).toLong() } ?: 0L)
                                .submit()
                                .get()
                            val name = "clip_${System.currentTimeMillis()}.png"
                            thumbnail = File(StorageDirs.cacheDir(), name).absolutePath
                            DensityUtils.saveBitmap(rp, thumbnail)
                        }
                    }
                    clipThumbnails[key] =
                        picClip.copy(resourceUri = thumbnail, originResourceUri = res.uri)
                }
            }
            // Progress advances once per paragraph: 4 paragraphs report 0.25, 0.5, 0.75, 1.0.
            index++
            progress?.invoke(index / paragraphTotal)
        }
    }


    fun clear() = clipThumbnails.clear()
}
