/*
 * Finishes preview preparation in one viewModelScope coroutine. Thumbnails are generated first,
 * then clip thumbnails are built, both on IO, with main progress moving through 90-95 and then
 * 95-100. Any exception posts a PreProcessException and stops the coroutine. On success it posts
 * 100, then on Main pauses the render flow and fires updateCallback.
 */
package app.editor.preview

import androidx.lifecycle.viewModelScope
import e.a.a.a.log.AppLog
import e.a.a.k.engine.PlayerImpl
import com.dormelia.salad.core.exceptions.PreProcessException
import com.dormelia.salad.editor.render.preview.PreviewViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class StartPreviewAction(private val viewModel: PreviewViewModel) : () -> Unit {
    override fun invoke() {
        AppLog.debug("PreviewViewModel", "startPreview preProcessFinish")
        viewModel.viewModelScope.launch {
            val done = withContext(Dispatchers.IO) {
                try {
                    viewModel.thumbnailGenerator.generateThumbnails {
                        // Maps generator progress into 90-95. For example, 0.5 gives 92.5, which
                        // rounds to 93.
                        viewModel.mainProgress.postValue((it * 100 * (0.05f) + 90).roundToInt())
                    }

                    viewModel.clipThumbnailCache.buildClips {
                        // Same scaling shifted by 5 into 95-100, so 0.5 gives 97.5, rounded to 98.
                        viewModel.mainProgress.postValue((it * 100 * (0.05f) + 90 + 5).roundToInt())
                    }
                } catch (e: Exception) {
                    viewModel.error.postValue(PreProcessException("预处理资源异常 ${e.message}"))
                    // Returning false skips the final 100 and the pause, leaving progress wherever
                    // the failure stopped it.
                    return@withContext false
                }
                true


            }

            if (!done) return@launch
            viewModel.mainProgress.postValue(100)
            // renderFlow must be a PlayerImpl here, or the cast below throws.
            withContext(Dispatchers.Main) {
                (viewModel.renderFlow as PlayerImpl).previewPause()
                viewModel.updateCallback?.invoke()
            }
        }
    }
}
