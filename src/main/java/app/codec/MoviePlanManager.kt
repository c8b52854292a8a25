package app.codec

import app.common.Resolution
import app.editor.preview.ClipThumbnailCache
import app.salad.clip.SaladClipData
import app.salad.clip.SaladClipResult
import app.common.Utils
import app.download.UrlItem
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import java.io.File

class MoviePlanManager {
    private lateinit var mMoviePlan: MoviePlanResponse
    @Volatile
    var loaded: Boolean = false

    val moviePlan: MoviePlanResponse
        get() = mMoviePlan

    val musicPath: String?
        get() = musicMgr.path

    val duration: Double
        get() = moviePlan.moviePlan.options.period

    lateinit var musicMgr: MusicManager
    lateinit var originSceneGroups: List<OriginSceneGroup>

    val resolution: Resolution
        get() {
            val rs = moviePlan.moviePlan.options.resolution
            return Resolution(rs.width, rs.height)
        }

    /**
     * Maps a remote url to the newest file in its download directory; a matching material with
     * resolution variants picks the variant for the current plan width.
     */
    fun findLocalPath(url: String): String? {
        // the user's own media (content or file uri) is on the device already: nothing was downloaded for it
        if (Utils.isLocalUri(url)) return url
        val material = moviePlan.moviePlan.materials.find { it.uri == url }
        var path: String
        if (material == null) {
            path = UrlItem.getPlanPath(url)
        } else {
            if (material.resolutionUris.isEmpty()) {
                path = UrlItem.getPlanPath(material.uri)
            } else {
                val resolution = resolution
                val res = Utils.findResolution(material.resolutionUris, resolution.width)
                    ?: throw IllegalStateException("Not found match resolution")
                path = UrlItem.getPlanPath(res.uri)
            }
        }
        val dir = File(path)
        // listFiles is null when the path is not a directory; an empty directory yields no
        // file either, so both give null.
        val fileList = dir.listFiles() ?: return null
        if (fileList.size > 1) {
            // Oldest first, so last() yields the most recently modified file.
            fileList.sortBy { it.lastModified() }
        }
        return fileList.lastOrNull()?.absolutePath
    }

    fun loadSceneGroups(planResponse: MoviePlanResponse) {
        // loaded is cleared here and never set true in this method; setting it is left to the
        // caller once groups are ready.
        loaded = false
        mMoviePlan = planResponse
        val allSceneGroups: MutableList<OriginSceneGroup> = mutableListOf()
        // One entry per resource, in paragraph then resource order, so each pair of indices is
        // unique.
        planResponse.moviePlan.paragraphs.forEachIndexed { indexP, paragraph ->
            paragraph.resources.forEachIndexed { indexR, resource ->
                allSceneGroups += OriginSceneGroup(indexP, indexR, resource.sceneGroupId)
            }
        }
        originSceneGroups = allSceneGroups
    }

    fun setResolution(resolution: Resolution) {
        // Mutates the loaded plan in place, so later resolution reads and findLocalPath variant
        // choices follow the new size.
        moviePlan.moviePlan.options.resolution.width = resolution.width
        moviePlan.moviePlan.options.resolution.height = resolution.height
    }

    /** False until a plan is loaded. */
    val hasMoviePlan: Boolean
        get() = ::mMoviePlan.isInitialized

    fun requireMoviePlan(): MoviePlanResponse = mMoviePlan

    /** The plan's length in seconds. */
    fun totalTime(): Double = duration

    fun setMusicPath(path: String?) {
        musicMgr.path = path
    }

    /** Where the clip of paragraph [paragraph], resource [resource] sits in the preview. */
    fun getClipMask(cache: ClipThumbnailCache, paragraph: Int, resource: Int): SaladClipData? =
        cache.clipThumbnailMap.entries.firstOrNull { it.key.paragraphIndex == paragraph && it.key.resourceIndex == resource }?.value

    /**
     * Writes the user's framing of the picture into the resource's start and end frames (as
     * fractions of the picture, the form ClipThumbnailCache reads back) and into the cache.
     */
    fun updateClip(paragraph: Int, resource: Int, clip: SaladClipData, result: SaladClipResult, cache: ClipThumbnailCache) {
        val res = moviePlan.moviePlan.paragraphs[paragraph].resources[resource]
        val policy = res.effectPolicy ?: return
        for (frame in listOf(policy.startFrame, policy.endFrame)) {
            frame.width = clip.maskWidth.toDouble() / result.picWidth
            frame.height = clip.maskHeight.toDouble() / result.picHeight
            frame.x = (clip.maskStartX - result.picStartX).toDouble() / result.picWidth
            frame.y = (clip.maskStartY - result.picStartY).toDouble() / result.picHeight
        }
        cache.clipThumbnailMap.entries.firstOrNull { it.key.paragraphIndex == paragraph && it.key.resourceIndex == resource }?.let {
            it.setValue(clip.copy(picStartX = result.picStartX, picStartY = result.picStartY, picWidth = result.picWidth, picHeight = result.picHeight))
        }
    }

    companion object {
        val instance by lazy { MoviePlanManager() }
    }
}
