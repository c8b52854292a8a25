// Stand-in for the speed ruler (hsicen.ruler.BooheeRuler, a BooheeRuler fork, not served): a plain view that keeps
// its scale (speed steps 0..30) and, when the user drags across it, tells the bound number layout the new value.
package hsicen.ruler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class BooheeRuler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var currentScale = 0f
        private set
    private var limitMaxScale = Int.MAX_VALUE
    internal var numberLayout: KgNumberLayout? = null
    private val paint = Paint().apply { color = Color.WHITE }

    fun setLimitMaxScale(max: Int) {
        limitMaxScale = max
    }

    fun setCurrentScale(scale: Float) {
        currentScale = scale.coerceAtMost(limitMaxScale.toFloat())
    }

    fun refreshRuler() {
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width > 0) {
            val scale = (event.x / width * MAX_SCALE).coerceIn(0f, limitMaxScale.toFloat())
            currentScale = scale
            if (event.action == MotionEvent.ACTION_UP) numberLayout?.onScaleChanged(scale) else numberLayout?.onScaleChanging(scale)
            invalidate()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = currentScale / MAX_SCALE * width
        canvas.drawRect(x - 2, 0f, x + 2, height.toFloat(), paint)
    }

    companion object {
        private const val MAX_SCALE = 30f
    }
}
