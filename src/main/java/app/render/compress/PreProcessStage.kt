package app.render.compress

/**
 * Preparing the materials before the render.
 */
object PreProcessStage : RenderStage()
