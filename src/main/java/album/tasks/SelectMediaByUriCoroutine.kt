/*
 * Finds the album media whose URI string matches on a background dispatcher, waits 300 ms, then
 * selects it, refreshes its row and makes it the current media.
 */
package album.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 协程：根据 URI 选择媒体项。
 */
suspend fun selectMediaByUriCoroutine(uri: String, fragment: com.dormelia.salad.editor.album.MediaListFragment) {
    // 在后台线程查找 URI 对应的媒体
    val media = withContext(Dispatchers.Default) {
        val manager = fragment.albumSelectManager
        val data = manager.albumLive.value
        // A null album value gives an empty list, so the search finds nothing.
        val medias = data?.medias ?: emptyList()
        // Matches on the exact URI string, and only the first match is used.
        medias.firstOrNull { it.uri.toString() == uri }
    }
    // 延迟 300ms
    delay(300L)
    // Without a match, nothing is selected or refreshed.
    if (media != null) {
        fragment.albumSelectManager.selectMedia(media)
        media.isSelected = true
        val position = fragment.albumSelectManager.getMediaPosition(media)
        com.dormelia.salad.editor.album.MediaListFragment.requireAdapter(fragment).notifyItemChanged(position)
        fragment.albumSelectManager.setCurrentMedia(media)
    }
}
