package app.editor.preview

import app.render.compress.ProgressCalculator

/**
 * Splits overall progress into three bands: pre-processing 0-40, processing 40-80 and export
 * 80-100. For example, processProgress(50) = 20 + 40 = 60, and exportProgress(50) = 10 + 80 = 90.
 */
class ProgressRangeMapper : ProgressCalculator {
    override fun processProgress(progress: Int): Int {
        val processRange = 40
        val realRange = (progress * (processRange.toFloat() / 100)).toInt()
        return realRange + preProcessProgress(100)
    }

    override fun preProcessProgress(progress: Int): Int {
        val preProcessRange = 40
        return (progress * (preProcessRange.toFloat() / 100)).toInt()
    }

    override fun exportProgress(progress: Int): Int {
        val uploadRange = 20
        return (progress * (uploadRange.toFloat() / 100)).toInt() + processProgress(100)
    }
}
