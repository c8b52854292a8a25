/*
 * Logs an exception raised while starting the preview and posts it to the view model's error value
 * for its observers.
 */
package app.editor.preview

import e.a.a.a.log.AppLog
import com.dormelia.salad.editor.render.preview.PreviewViewModel

class StartPreviewErrorHandler(private val viewModel: PreviewViewModel) : (java.lang.Exception) -> Unit {
    override fun invoke(e: java.lang.Exception) {
        AppLog.error("PreviewViewModel", "startPreview onError", e)
        viewModel.error.postValue(e)
    }
}
