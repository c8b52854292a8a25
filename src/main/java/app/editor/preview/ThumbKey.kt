/*
 * Key for one thumbnail: paragraph and resource position, URI and frame time.
 */
package app.editor.preview

data class ThumbKey(val paragraphIndex: Int, val resourceIndex: Int, val uri: String, val frame: Long)
