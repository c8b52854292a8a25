/*
 * A single object; STARTED returns that same object, not a separate state.
 */
package app.render.compress

/**
 * Exporting the video; ExportViewModel posts it as ExportStage.STARTED.
 */
object ExportStage : RenderStage() {
    val STARTED: ExportStage get() = this
}
