/*
 * After a 1500 ms pause, hides the album container's frame-switch view.
 */
package album.tasks

import android.view.View
import com.dormelia.salad.editor.R
import android.widget.TextView
import kotlinx.coroutines.delay

/**
 * 协程：隐藏相册容器 Activity 的帧切换按钮。
 */
suspend fun hideFrameSwitchCoroutine(activity: com.dormelia.salad.editor.album.AlbumContainerActivity) {
    // 延迟 1500ms
    delay(1500L)
    // 隐藏帧切换按钮
    val button = activity.findViewById<TextView>(R.id.ivAlbumFrameSwitch)
    // INVISIBLE keeps the view's layout space, so nearby views do not shift.
    button.visibility = View.INVISIBLE
}
