/*
 * Shows an existing music item as a finished parse without any request being made.
 */
package app.audio.extract

import app.feature.music.model.MusicItem
import ui.common.ViewState
import com.dormelia.salad.music.viewmodel.MusicParseViewModel

/**
 * 直接应用已有音乐：先把解析结果置为成功，再设置进度数据。
 */
class RecordApplyAction(
    private val viewModel: MusicParseViewModel,
    private val record: MusicItem,
) {
    /**
     * 应用历史音乐到结果数据。
     */
    fun apply() {
        // setValue must be called on the main thread. The parse result is set before the progress
        // data.
        viewModel.parseResultData.setValue(ViewState.Loaded(record))
        viewModel.progressData.setValue(record)
    }
}
