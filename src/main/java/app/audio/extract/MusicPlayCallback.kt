/*
 * Listens to a single download. It ignores progress until it reaches 100, then records the
 * downloaded file's path on the selected item and marks it highlighted. On error it marks the item
 * as failed instead. Both paths clear loading inside viewModelScope, whose coroutines run on the
 * main thread.
 */
package app.audio.extract

import androidx.lifecycle.viewModelScope
import app.download.DownloadListener
import app.download.UrlItem
import com.dormelia.salad.music.viewmodel.MusicSelectViewModel
import kotlinx.coroutines.launch

/**
 * 音乐下载回调：进度到 100 时在协程中写入本地路径并通知界面；出错时在协程中通知界面。
 */
class MusicPlayCallback(
    private val viewModel: MusicSelectViewModel,
    private val task: UrlItem,
    private val selector: HistoryChangeEvent,
) : DownloadListener {

    /**
     * An error clears loading and posts the selector to downloadFailed, not highlighted.
     */
    override fun onError(exception: Exception) {
        viewModel.viewModelScope.launch {
            viewModel.loading.value = null
            viewModel.downloadFailed.value = selector
        }
    }

    override fun onProgress(progress: Int) {
        // Any report of 100 repeats the update below.
        if (progress != 100) return

        viewModel.viewModelScope.launch {
            val localPath = task.getFile().absolutePath
            // The path is stored before highlighted is set, so observers of highlighted already
            // see the local file.
            selector.item.path = localPath
            viewModel.loading.value = null
            viewModel.highlighted.value = selector
        }
    }
}
