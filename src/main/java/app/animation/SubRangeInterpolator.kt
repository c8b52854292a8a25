package app.animation

import android.animation.TimeInterpolator

// Maps the input range [0, 1] onto the base interpolator's [start, end] slice and rescales the result to [0, 1].
class SubRangeInterpolator(private val baseInterpolator: TimeInterpolator, private val start: Float, private val end: Float)
    : TimeInterpolator {

    private val baseStart = baseInterpolator.getInterpolation(start)
    /**
     * Example: start 0.2 and end 0.6 give inputSpan 0.4, so input 0.5 maps to base input 0.4.
     */
    private val inputSpan = (end - start) / (1 - 0)
    private val outputSpan = (baseInterpolator.getInterpolation(end) - baseStart) / (1 - 0)

    override fun getInterpolation(input: Float): Float {
        val baseInput = (input * inputSpan) + start
        // Subtracting baseStart and dividing by outputSpan make input 0 give 0 and input 1 give 1.
        return (baseInterpolator.getInterpolation(baseInput) - baseStart) / outputSpan
    }

}
