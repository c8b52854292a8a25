/*
 * Holds head and tail music fade durations, both defaulting to zero.
 */
package app.editor.preview

data class MusicFadeConfig(
    val headFadeDuration: Float = 0F,
    val tailFadeDuration: Float = 0F,
)
