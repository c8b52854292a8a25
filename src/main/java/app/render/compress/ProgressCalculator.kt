/*
 * Each stage has its own method, so an implementation decides how the stages share the overall
 * range.
 */
package app.render.compress

/**
 * Maps each stage's own 0..100 progress onto the one overall percentage RenderProgress shows.
 */
interface ProgressCalculator {
    fun preparing(value: Int): Int

    fun downloading(value: Int): Int

    fun rendering(value: Int): Int
}
