package app.render.compress

/**
 * Downloading the plan's materials.
 */
object DownloadStage : RenderStage()
