/*
 * Turns a preview progress fraction into the view model's main progress percent, scaled by 0.9;
 * for example, 0.5 becomes 45.
 */
package app.editor.preview

import e.a.a.a.log.AppLog
import com.dormelia.salad.editor.render.preview.PreviewViewModel
import kotlin.math.roundToInt

class PreviewProgressObserver(val viewModel: PreviewViewModel) : (Float) -> Unit {

    override fun invoke(progress: Float) {
        AppLog.verbose("PreviewViewModel", "startPreview preProgress:$progress")
        viewModel.mainProgress.postValue((progress * 100 * 0.9f).roundToInt())
    }
}
