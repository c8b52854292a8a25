package app.audio.extract

import androidx.lifecycle.viewModelScope
import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import app.net.cdn.CdnUrlSigner
import com.dormelia.salad.music.viewmodel.MusicSelectViewModel
import kotlinx.coroutines.launch

/**
 * 选中音乐后的播放：在线程池中用本地路径（没有则由 url 得到的地址）播放，
 * 播放失败时记录日志并上报，再回到协程中停止播放并通知界面；
 * 同时立即把当前项标记为播放中。
 */
class SelectCallback(private val viewModel: MusicSelectViewModel, private val row: HistoryChangeEvent) :
    () -> Unit {
    /**
     * 异步播放：在线程池中播放当前音乐并更新选中状态。
     */
    override fun invoke() {
        // Playback runs on the executor; the playing state below is set at once, before play
        // starts or fails.
        // The player is made here, on the main thread, as its lazy expects; only play runs on the
        // executor.
        val player = viewModel.player
        viewModel.executor.execute {
            val path = when {
                row.item.path.isNotEmpty() -> row.item.path
                // The url is signed only when there is no local path; with both empty nothing is
                // played.
                row.item.url.isNotEmpty() -> CdnUrlSigner.instance.signUrl(row.item.url)
                else -> ""
            }
            if (path.isNotEmpty()) {
                try {
                    player.play(path)
                } catch (e: Exception) {
                    AppLog.error("MusicSelectViewModel", "play failed, name: ${row.item.name}", e)
                    CrashReporter.reportException(e)
                    // Back on viewModelScope to stop playback and notify the UI.
                    viewModel.viewModelScope.launch {
                        viewModel.stopPlayback()
                        viewModel.prepared.value = row
                    }
                }
            }
        }
        // Marked playing even when no path was found.
        row.item.isPlaying = true
        viewModel.playing.value = row
        viewModel.playingSelector = row
    }
}
