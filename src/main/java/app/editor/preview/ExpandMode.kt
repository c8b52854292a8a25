package app.editor.preview

/**
 * 展开模式
 */
object ExpandMode : UIState("展开")
