/*
 * Scales each stage's 0-100 progress into its band and adds the full value of the earlier stages,
 * which it gets by calling those stage methods with 100.
 */
package app.editor.preview

import app.render.compress.ProgressCalculator

/**
 * Splits overall progress into three bands: preparing 0-40, downloading 40-80 and rendering
 * 80-100. For example, downloading(50) = 20 + 40 = 60, and rendering(50) = 10 + 80 = 90.
 */
class ProgressRangeMapper : ProgressCalculator {
    override fun downloading(progress: Int): Int {
        val processRange = 40
        // The result is truncated toward zero, so downloading(99) gives 39 + 40 = 79.
        val realRange = (progress * (processRange.toFloat() / 100)).toInt()
        return realRange + preparing(100)
    }

    override fun preparing(progress: Int): Int {
        val preProcessRange = 40
        return (progress * (preProcessRange.toFloat() / 100)).toInt()
    }

    override fun rendering(progress: Int): Int {
        val uploadRange = 20
        return (progress * (uploadRange.toFloat() / 100)).toInt() + downloading(100)
    }
}
