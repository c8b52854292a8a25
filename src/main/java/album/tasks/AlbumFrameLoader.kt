/*
 * Suspends for 600 ms, then shows the album_frame_only toast formatted with the given frame name.
 */
package album.tasks

import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.delay

object AlbumFrameLoader {
    suspend fun load(activity: AlbumContainerActivity, lowerDefFrameName: String) {
        // The delay runs in the caller's coroutine, so cancelling that coroutine within 600 ms
        // stops the toast from being shown.
        delay(600)
        ToastUtils.show(
            activity.getString(R.string.album_frame_only, lowerDefFrameName)
        )
    }
}
