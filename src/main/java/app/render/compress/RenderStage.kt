package app.render.compress

/**
 * The stage a render flow is in; RenderProgress shows one label per stage.
 */
sealed class RenderStage
