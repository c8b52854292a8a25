/*
 * Applies a material replacement on the IO dispatcher, then either rebuilds the preview or only
 * closes the loading dialog. On a false result it clears the thumbnail caches and calls
 * updatePreview. That call's success callback registers a blit handler that refreshes the preview
 * and dismisses the dialog on the main thread. Its failure callback logs the error and dismisses
 * the dialog. The dialog may be null, so every dismissal is null-safe.
 */
package editor.render.state

import androidx.lifecycle.lifecycleScope
import app.common.CountryCodes
import app.salad.replace.ReplaceData
import app.salad.replace.ReplaceResult
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.editor.render.component.ExpandStateComponent
import com.dormelia.salad.editor.render.preview.PreviewPlayerMgr
import e.a.a.a.log.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 替换素材，需要时更新预览，完成后关闭加载框
 */
class ExpandReplaceLambda(
    private val component: ExpandStateComponent,
    private val replaceData: ReplaceData,
    private val replaceResult: ReplaceResult,
    private val loading: SaladLoadingDialog?
) : Function0<Unit> {
    override fun invoke() {
        // The work is launched in the activity's lifecycle scope, so it is cancelled if the
        // activity is destroyed.
        component.activity.lifecycleScope.launch(Dispatchers.IO) {
            val replacedHleFile = CountryCodes.applyReplacement(
                component.getConfig(), replaceData, replaceResult
            )
            // A false result from applyReplacement leads to the full preview rebuild below. A true
            // result skips the rebuild and only closes the dialog.
            if (!replacedHleFile) {
                // Both caches are cleared before updatePreview so the rebuilt preview does not
                // reuse stale thumbnails.
                component.previewViewModel.clipThumbnailCache.clear()
                component.previewViewModel.thumbnailGenerator.clearCache()

                component.previewViewModel.updatePreview(
                    "",
                    {
                        component.previewViewModel.previewPlayerMgr.addBlitHandler(object :
                            PreviewPlayerMgr.BlitHandler {
                            override fun shouldBlit(): Boolean {
                                component.activity.lifecycleScope.launch(Dispatchers.Main) {
                                    component.previewViewModel.refresh()
                                    loading?.dismiss()
                                }
                                // The refresh and dismiss are posted to the main thread rather
                                // than run here, and the handler then answers false.
                                return false
                            }
                        })
                    },
                    { e: Exception ->
                        ReplaceErrorHandler(e)
                        component.activity.lifecycleScope.launch(Dispatchers.Main) {
                            loading?.dismiss()
                        }
                    }
                )
            } else {
                withContext(Dispatchers.Main) {
                    loading?.dismiss()
                }
            }
        }
    }

    /**
     * 替换后更新失败时记录错误日志
     */
    object ReplaceErrorHandler : Function1<Exception, Unit> {
        /**
         * Only logs; the caller dismisses the loading dialog on this path.
         */
        override fun invoke(e: Exception) {
            AppLog.error("ExpandComponent", "update when replace", e)
        }
    }
}
