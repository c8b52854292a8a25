package app.editor.preview

/**
 * 音乐模式
 */
object MusicMode : UIState("音乐")
