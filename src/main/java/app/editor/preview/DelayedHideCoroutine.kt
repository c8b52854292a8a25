/*
 * Waits one second on the caller's coroutine, then has the activity's watermark component refresh
 * its watermark.
 */
package app.editor.preview

import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import kotlinx.coroutines.delay

class DelayedHideCoroutine(private val activity: PreviewEditorActivity){

    suspend fun invoke(){
        delay(1000)
        activity.watermarkComponent.refreshWatermark()
    }
}
