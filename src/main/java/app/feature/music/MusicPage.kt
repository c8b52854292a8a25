package app.feature.music

/**
 * Selects which music screen getMusicPageIntent targets.
 */
enum class MusicPage {
    IMPORT,       // 导入音乐
    MUSICS,       // 音乐列表
    EXTRACT,       // 音乐提取
    EXTRACT_DIRECT       // 音乐提取直接跳转
}
