package app.editor.preview

/**
 * Equal index, uri and frame reuse one cached SaladClipData.
 */
data class ClipKey(
    val paragraphIndex: Int,
    val resourceIndex: Int,
    val uri: String,
    val frame: Long
)
