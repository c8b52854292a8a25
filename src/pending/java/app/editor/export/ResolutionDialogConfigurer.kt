/*
 * Configures the resolution-switch dialog with a non-light theme and two buttons, each of which
 * starts the export and then dismisses the dialog.
 */
package app.editor.export

import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.render.export.ExportActivity

class ResolutionDialogConfigurer(
    private val activity: ExportActivity,
) : (MaterialAlertDialog) -> Unit {
    override fun invoke(dialog: MaterialAlertDialog) {
        dialog.lightTheme = false
        dialog.title(R.string.switch_resolution)
        // Cancel still starts the export, passing false; only this flag differs from the positive
        // button.
        dialog.setNegativeButton(R.string.cancel) { _, _ ->
            ExportActivity.startExport(activity, false)
            dialog.dismiss()
        }
        dialog.setPositiveButton(R.string.sure) { _, _ ->
            ExportActivity.startExport(activity, true)
            dialog.dismiss()
        }
    }
}
