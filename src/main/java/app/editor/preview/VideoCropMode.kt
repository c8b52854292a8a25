package app.editor.preview

/**
 * 视频裁剪模式
 */
object VideoCropMode : UIState("视频裁剪")
