package app.editor.preview

/**
 * 音乐时间配置
 *
 * @property startTime 开始时间
 * @property videoDuration 视频时长
 */
data class MusicTimeConfig(
    val startTime: Double = 0.0,
    val videoDuration: Double = 0.0
) {
    /**
     * 结束时间，即开始时间加视频时长
     */
    val endTime: Double get() = startTime + videoDuration
}
