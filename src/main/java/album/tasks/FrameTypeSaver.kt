/*
 * Suspends for 600 ms, then opens FrameTypeSelectDialog with defaultFrame as the preset.
 * Cancelling the caller's coroutine during the delay stops the dialog from opening.
 */
package album.tasks

import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.dormelia.salad.editor.album.widget.FrameTypeSelectDialog
import kotlinx.coroutines.delay

object FrameTypeSaver {
    suspend fun show(activity: AlbumContainerActivity, defaultFrame: String) {
        delay(600)
        FrameTypeSelectDialog.show(activity.supportFragmentManager, defaultFrame)
    }
}
