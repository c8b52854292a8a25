/*
 * A progress listener that ignores every value, for callers that must supply one.
 */
package app.render.compress

object NoopProgressListener : (Float) -> Unit {
    override fun invoke(progress: Float) {}
}
