package app.editor.export

import app.render.compress.ProgressCalculator

// Maps each stage's progress onto the overall export progress
class ResolutionScaler : ProgressCalculator {
    override fun preparing(value: Int): Int {
        // Preparing covers 0 to 20 of the overall bar, so 50 maps to 10.
        return (value * 0.2f).toInt()
    }

    override fun downloading(value: Int): Int {
        return 0
    }

    override fun rendering(value: Int): Int {
        // Rendering covers 20 to 100, so 50 maps to 60.
        return (value * 0.8f).toInt() + 20
    }
}
