/*
 * A singleton RenderStage with no state of its own, so every reference is the same instance.
 */
package app.render.compress

object Idle : RenderStage()
