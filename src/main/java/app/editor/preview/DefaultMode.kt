package app.editor.preview

/**
 * 默认模式
 */
object DefaultMode : UIState("默认")
