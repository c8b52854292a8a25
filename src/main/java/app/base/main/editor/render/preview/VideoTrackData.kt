/*
 * Builds the editor's VideoTrack from the plan the MoviePlanManager holds, without changing the
 * plan. Each plan paragraph becomes a VideoParagraph that carries the same pictures twice.
 * expandScenes has one scene per resource. closeScene spans the whole paragraph with all of its
 * pictures. A picture shows the thumbnail stored under its paragraph and resource index, or the
 * resource uri when there is none.
 */
package app.base.main.editor.render.preview

import app.codec.MoviePlanManager
import app.common.CountryCodes
import app.common.Utils
import app.editor.model.VideoParagraph
import app.editor.model.VideoTrack
import app.editor.preview.ThumbKey
import com.dormelia.salad.editor.edit.data.VideoScene

/**
 * The editor's track for the loaded plan: one paragraph per plan paragraph, its scenes the
 * paragraph's resources, each shown by its thumbnail. Paragraph and scene ids count from 1, as
 * the states that the track's selection reaches read them.
 */
fun MoviePlanManager.videoTrackData(thumbPaths: Map<ThumbKey, String>, frameType: String): VideoTrack {
    val plan = moviePlan.moviePlan
    // Picture ids keep the zero-based resource index while their scenes add 1. For paragraph index
    // 0, resource 2, that gives picture id 2 in scene 3 of paragraph 1. The thumbnail lookup scans
    // every map entry for each resource.
    val paragraphs = plan.paragraphs.mapIndexed { pi, paragraph ->
        val pictures = paragraph.resources.mapIndexed { ri, resource ->
            VideoScene.Picture(
                id = ri,
                path = thumbPaths.entries.firstOrNull { it.key.paragraphIndex == pi && it.key.resourceIndex == ri }?.value
                    ?: resource.uri,
                duration = resource.to - resource.from,
                isVideo = Utils.isVideoUrl(resource.uri) || Utils.isLocalVideo(resource.uri),
                cutFrom = resource.cutPolicy?.from ?: 0.0,
                cutTo = resource.cutPolicy?.to ?: 0.0,
            )
        }
        // The paragraph's start and end, and every scene's span, copy the plan's from/to values
        // unchanged. A scene's length is to minus from.
        VideoParagraph(
            id = pi + 1,
            startIndex = paragraph.from,
            endIndex = paragraph.to,
            expandScenes = paragraph.resources.mapIndexed { ri, resource ->
                VideoScene(ri + 1, "${ri + 1}", 1, resource.from, resource.to, listOf(pictures[ri]))
            },
            closeScene = VideoScene(pi + 1, "${pi + 1}", 1, paragraph.from, paragraph.to, pictures),
        )
    }
    // Landscape is chosen only for the exact frame type "horizontal"; any other value gives
    // portrait. The track duration is the plan's options.period.
    return VideoTrack(
        id = 0,
        duration = plan.options.period,
        videoType = if (CountryCodes.isHorizontal(frameType)) VideoTrack.TYPE_LANDSCAPE else VideoTrack.TYPE_PORTRAIT,
        videoParagraphs = paragraphs,
    )
}
