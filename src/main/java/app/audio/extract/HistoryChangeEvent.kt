package app.audio.extract

import app.feature.music.model.MusicItem

/**
 * 音乐选择项：所属宿主、对应音乐及其位置（默认 -1）。
 */
data class HistoryChangeEvent(
    var host: String,
    var item: MusicItem,
    var index: Int = -1,
)
