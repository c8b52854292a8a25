/*
 * Copies an edited VideoCropData's window and rate onto the resource's cut policy as Doubles, and
 * does nothing if an index misses or no cut policy exists.
 */
package app.salad.crop

import app.codec.MoviePlanManager
import e.a.a.a.log.AppLog

/**
 * 裁剪后更新movieplan信息
 */
suspend fun MoviePlanManager.updateWhenCrop(
    paragraphId: Int,
    sceneId: Int,
    cropData: VideoCropData
) {
    val paragraph = moviePlan.moviePlan.paragraphs.getOrNull(paragraphId) ?: return
    val resource = paragraph.resources.getOrNull(sceneId) ?: return
    val cutPolicy = resource.cutPolicy ?: return
    cutPolicy.from = cropData.cutFrom.toDouble()
    cutPolicy.to = cropData.cutTo.toDouble()
    cutPolicy.rate = cropData.factor.toDouble()
    AppLog.debug("dev", "截取后更新movieplan信息：$cutPolicy")
}
