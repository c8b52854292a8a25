package app.editor.preview

/**
 * 裁剪模式
 */
object CropMode : UIState("裁剪")
