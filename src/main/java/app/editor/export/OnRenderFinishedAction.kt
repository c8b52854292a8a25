/*
 * Runs when rendering completes. It marks the model as exporting and reports the elapsed render
 * time, then launches finishExport on an IO coroutine in the view model's scope.
 */
package app.editor.export

import androidx.lifecycle.viewModelScope
import e.a.a.a.log.AppLog
import com.dormelia.salad.editor.render.export.ExportViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnRenderFinishedAction(
    private val model: ExportViewModel,
) : () -> Unit {
    override fun invoke() {
        model.exporting = true
        model.lastProgressTime = System.currentTimeMillis()

        // Render time runs from startTime to the timestamp set just above.
        val duration = model.lastProgressTime - model.startTime
        model.reportEvent(duration, "rendering_time", "render")

        val videoPath = model.videoPath
        AppLog.verbose("ExportViewModel", "onRenderFinish $videoPath")
        model.viewModelScope.launch(Dispatchers.IO) {
            model.finishExport()
        }
    }
}
