/*
 * Fetches the music style list from the repository, copies the result into a mutable list with one
 * extra tab entry at the front, then publishes the selection and the list on the main dispatcher.
 * A failed fetch changes no view model state.
 */
package app.audio.extract

import app.salad.lib.common.result.ApiResult
import app.common.AppContextHolder
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.MusicStyle
import com.dormelia.salad.music.R
import com.dormelia.salad.music.viewmodel.MusicLibraryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 音乐库风格列表的加载：拉取成功后在列表头部插入「推荐」项，并在主线程设为当前选中、更新列表。
 * 处理成功结果时出错只打印堆栈并转为失败结果。
 */
class LibraryLoadAction(private val viewModel: MusicLibraryViewModel) {
    /**
     * 拉取风格列表、插入「推荐」项并指定默认选中。
     */
    suspend fun load() {
        // The fetch sits outside the try, so an exception thrown here reaches the caller rather
        // than being caught below.
        var apiResult = viewModel.repository.fetchMusicStyles()
        try {
            if (apiResult is ApiResult.Success) {
                val mutableList =
                    apiResult.data.toMutableList()
                val recommendTabStyle =
                    MusicStyle(value = AppContextHolder.appContext.getString(R.string.music_tab_recommend))
                // Inserting at index 0 puts the tab first, e.g. fetched [A, B] becomes
                // [Recommended, A, B].
                mutableList.add(0, recommendTabStyle)
                // LiveData values set via value must be set on the main thread, so both updates
                // switch to Main here.
                withContext(Dispatchers.Main) {
                    viewModel.selectedStyle.value = recommendTabStyle
                    viewModel.mutableStyles.value = mutableList
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 类型转换出错用 -65537，其余用 -1
            apiResult = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
        }
    }
}
