/*
 * Hands a replaced video to the crop screen by filling the crop view model and then pushing
 * VideoCropMode.
 */
package editor.render.state

import app.salad.replace.ReplaceData
import app.salad.replace.ReplaceResult
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.editor.render.component.ExpandStateComponent
import app.editor.preview.VideoCropMode

/**
 * 关闭加载框，把替换信息写入裁剪 ViewModel，并切换到裁剪状态
 */
suspend fun switchToCropCoroutine(
    component: ExpandStateComponent,
    loading: SaladLoadingDialog?,
    replaceData: ReplaceData,
    replaceResult: ReplaceResult
) {
    loading?.dismiss()
    val cropViewModel = component.cropViewModel
    // The component's indices are one-based and the crop view model's are zero-based, so a
    // paragraphIndex of 3 becomes clipIndex 2.
    val clipIndex = component.paragraphIndex - 1
    val position = component.sceneIndex - 1

    cropViewModel.isVideo = true
    cropViewModel.clipIndex = clipIndex
    cropViewModel.position = position
    cropViewModel.mediaItem = replaceData
    cropViewModel.mediaSelection = replaceResult
    component.pushState(VideoCropMode, null)
}
