/*
 * Builds VideoCropData for the resource at a paragraph and scene index by measuring the video's
 * duration in seconds and choosing a cut window. An empty uri keeps the saved window and rate,
 * while a new uri resets the window and sets the rate to 1.
 */
package app.salad.crop

import android.media.MediaMetadataRetriever
import android.net.Uri
import app.codec.MoviePlanManager
import app.common.AppContextHolder
import app.editor.preview.isContentUri
import app.editor.preview.roundTo2
import e.a.a.a.log.AppLog
import com.dormelia.salad.core.modle.movieplan.Resource
import app.editor.preview.getVideoInfo
import app.editor.preview.getVideoInfoFromPath
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 获取待裁剪的内容
 */
suspend fun MoviePlanManager.getVideoCropData(
    paragraphId: Int,
    sceneId: Int,
    uri: String
): VideoCropData? {
    val paragraph = moviePlan.moviePlan.paragraphs.getOrNull(paragraphId) ?: return null
    val resource = paragraph.resources.getOrNull(sceneId) ?: return null
    // A missing cut policy is created and stored on the resource, so that updateWhenCrop, which
    // returns early without one, can later save into it.
    val cutPolicy = resource.cutPolicy ?: Resource.CutPolicy().also {
        resource.cutPolicy = it
    }
    val targetUri = if (uri.isNotEmpty()) uri else resource.uri

    // 时长单位为微秒，换算成秒
    val duration = if (isContentUri(targetUri)) {
        val contentUri = Uri.parse(targetUri)
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(AppContextHolder.appContext, contentUri)
        val info = mmr.getVideoInfo()
        info.duration / 1000000f
    } else {
        val filePath = findLocalPath(targetUri)
        // A local path that cannot be resolved leaves the duration at 0.
        if (filePath == null) 0f else {
            val info = getVideoInfoFromPath(filePath)
            info.duration / 1000000f
        }
    }
    val clipTime = (resource.to - resource.from).roundTo2()
    var from = cutPolicy.from.roundTo2()
    var to = cutPolicy.to.roundTo2()
    var factor = cutPolicy.rate.roundTo2()
    if (uri.isNotEmpty() && isContentUri(uri)) {
        if (duration == 0f) from = 0f
        else {
            // A new content uri starts its window mid-video and keeps the scene length. With
            // duration 6 and clipTime 4 this gives 3..7, which overruns and shifts to 2..6, while
            // duration 3 gives 0..3.
            val start = (duration * 100 / 2f) / 100
            from = start
        }
        to = from + clipTime
        if (to > duration) {
            if (duration > clipTime) {
                from = duration - clipTime
                to = duration
            } else {
                from = 0f
                to = duration
            }
        }
        factor = 1f
    } else if (uri.isNotEmpty()) {
        from = 0f
        // Other new sources start at 0 and run for the shorter of the scene length and the
        // duration, kept to two decimals.
        to = (min(clipTime, duration) * 100).roundToInt() / 100f
        factor = 1f
    }
    return VideoCropData(paragraphId, sceneId, targetUri, duration, clipTime, from, to, factor)
        .also {
            AppLog.debug("dev", "截取前获取movieplan信息：$it")
        }
}
