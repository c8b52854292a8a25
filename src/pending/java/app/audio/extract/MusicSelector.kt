package app.audio.extract

import app.model.music.MusicItem

/**
 * 音乐选择项：所属宿主、对应音乐及其位置（默认 -1）。
 */
data class MusicSelector(
    var host: String,
    var music: MusicItem,
    var pos: Int = -1,
)
