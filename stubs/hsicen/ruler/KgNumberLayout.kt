// Stand-in for the ruler's number view (hsicen.ruler.KgNumberLayout, a BooheeRuler fork, not served): shows the
// bound ruler's speed factor and hands its changes to the callbacks (haptics are not made).
package hsicen.ruler

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import widget.ruler.RulerCallback

class KgNumberLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val callbacks = ArrayList<RulerCallback>()

    fun bindRuler(ruler: BooheeRuler) {
        ruler.numberLayout = this
    }

    fun enableHaptic(enable: Boolean, strength: Int) {
    }

    fun addCallback(callback: RulerCallback) {
        callbacks += callback
    }

    internal fun onScaleChanging(step: Float) {
        val factor = factorOf(step)
        text = String.format("%.1fx", factor)
        callbacks.forEach { it.onScaleChanging(factor) }
    }

    internal fun onScaleChanged(step: Float) {
        val factor = factorOf(step)
        text = String.format("%.1fx", factor)
        callbacks.forEach { it.afterScaleChanged(factor) }
    }

    /** Speed factor of a ruler step: 0..10 is 0.2x..1x, 10..20 is 1x..2x, 20..30 is 2x..4x. */
    private fun factorOf(step: Float): Float = when {
        step <= 10f -> 0.2f + step * 0.08f
        step <= 20f -> 1f + (step - 10f) * 0.1f
        else -> 2f + (step - 20f) * 0.2f
    }
}
