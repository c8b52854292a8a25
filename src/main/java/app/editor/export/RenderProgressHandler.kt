/*
 * Posts render progress scaled by 0.98, e.g. 50 becomes 49; finishExport later posts 100.
 */
package app.editor.export

import com.dormelia.salad.editor.render.export.ExportViewModel

class RenderProgressHandler(
    private val model: ExportViewModel,
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        model.mainProgress.postValue((0.98 * progress).toInt())
    }
}
