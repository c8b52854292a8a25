/*
 * Forwards a render failure to the model's error LiveData as a RenderException, with a fallback
 * message when it has none.
 */
package app.editor.export

import com.dormelia.salad.core.exceptions.RenderException
import com.dormelia.salad.editor.render.export.ExportViewModel

class RenderErrorHandler(
    private val model: ExportViewModel,
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        model.error.postValue(RenderException(exception.message ?: "Render error"))
    }
}
