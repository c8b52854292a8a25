/*
 * Schedules the resolution dialog through switchGate's runAfterDelay; nothing happens when
 * switchGate is null.
 */
package app.editor.export

import com.dormelia.salad.editor.render.export.ExportActivity

suspend fun ResumeExportActivity(activity: ExportActivity) {
    activity.switchGate?.runAfterDelay {
        ExportActivity.showResolutionDialog(activity)
    }
}
