/*
 * Process-wide mutable values that every parameter filler reads when invoked, not when
 * constructed.
 */
package app.analytics.params

object EventKeys {
    var subElementId: String = ""
    var contentId: String = ""
}
