/*
 * Restarts rendering at a lower resolution. It cleans up the current export, stores the new
 * resolution and reinitializes the view model from the activity's project data. Progress and
 * cancellation are reset only when the model is not already exporting.
 */
package app.editor.export

import e.a.a.a.log.AppLog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.editor.render.export.ExportActivity

suspend fun RestartRender(activity: ExportActivity, lowResolution: Int) {
    val viewModel = activity.viewModel
    viewModel.cleanupExport()
    SaladSpCache.selectResolution = lowResolution
    viewModel.initialize(activity, activity.projectId, activity.template, activity.frameType, activity.sceneGroup)

    val renderFinish = viewModel.exporting
    AppLog.verbose("ExportViewModel", "restart renderFinish:$renderFinish")

    if (!renderFinish) {
        viewModel.downloadProgress.setValue(0)
        viewModel.mainProgress.setValue(0)
        viewModel.tracker.canceled = false
        viewModel.onRenderReset()
    }
}
