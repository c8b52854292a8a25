/*
 * Holds null/blank and frame-type checks, plus applyReplacement. applyReplacement edits one
 * resource of the plan held by a MoviePlanManager in place and reports whether its uri stayed the
 * same.
 */
package app.common

import app.codec.MoviePlanManager
import app.salad.replace.ReplaceData
import app.salad.replace.ReplaceResult

/**
 * Helpers the editor calls on frame types, uris and the plan's clips.
 */
object CountryCodes {

    fun isBlank(value: String?): Boolean = value.isNullOrBlank()

    /**
     * Exact, case-sensitive match: null or "Horizontal" gives false.
     */
    fun isHorizontal(frameType: String?): Boolean = frameType == "horizontal"

    /**
     * Puts the chosen media (the user's own, or a stock clip) in the plan's slot that [data]
     * names, with the scene group it came from and its resource type; true when the slot already
     * held that file, so the preview needs no rebuild. A video comes here from the video cut, which
     * has already written the cut chosen for it into the slot.
     */
    fun applyReplacement(config: MoviePlanManager, data: ReplaceData, result: ReplaceResult): Boolean {
        // An out-of-range paragraph or resource index throws IndexOutOfBoundsException before
        // anything is changed.
        val resource = config.moviePlan.moviePlan.paragraphs[data.paragraphIndex].resources[data.resourceIndex]
        val oldUri = resource.uri
        val media = result.media
        val video = result.video
        // The user's media wins over a stock video when both are set. When neither is set, only
        // the scene group changes.
        if (media != null) {
            resource.uri = media.uri.toString()
            resource.jsonClass = if (media.isVideo) "UserVideoResource" else "UserImageResource"
            // Only an image gets a cut policy here, made fresh when the resource had none. cutFrom
            // 0, cutTo 3 and speed 1 become from 0.0, to 3.0 and rate 1.0.
            if (!media.isVideo) resource.cutPolicy = (resource.cutPolicy ?: com.dormelia.salad.core.modle.movieplan.Resource.CutPolicy()).apply {
                from = media.cutFrom.toDouble()
                to = media.cutTo.toDouble()
                rate = media.speedTimes.toDouble()
            }
        } else if (video != null) {
            resource.uri = video.uri
            resource.resolutionUris = video.resolutionUris
            resource.jsonClass = video.jsonClass
        }
        // The result's scene group is used when present, otherwise the one the request carried.
        resource.sceneGroupId = result.sceneGroupId ?: data.sceneGroupId
        // Only uris are compared, so an image picked again with a new cut still reports true.
        return resource.uri == oldUri
    }
}
