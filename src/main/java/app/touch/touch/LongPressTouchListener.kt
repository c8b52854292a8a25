/*
 * Turns touch events on one view into click and long-press actions. DOWN schedules longPressTask
 * after delayMillis. Moving outside the view, lifting, or a cancel removes the task. UP inside the
 * view runs clickAction unless the shared pressed flag was set.
 */
package app.touch

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

internal class LongPressTouchListener(
    private val view: View,
    private val pressed: Ref.BooleanRef,
    private val longPressTask: Runnable,
    private val delayMillis: Long,
    private val clickAction: Runnable
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Cleared on each new press so an earlier long press does not block this click.
            pressed.element = false
            v.removeCallbacks(longPressTask)
            v.postDelayed(longPressTask, delayMillis)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if (!TouchHitTester.invoke(view, event.rawX, event.rawY))
                v.removeCallbacks(longPressTask)
        } else if (event.action == MotionEvent.ACTION_UP) {
            if (!pressed.element && TouchHitTester.invoke(view, event.rawX, event.rawY))
                clickAction.run()
            v.removeCallbacks(longPressTask)
        } else if (event.action == MotionEvent.ACTION_CANCEL) {
            v.removeCallbacks(longPressTask)
        }
        // Always consumes the event, so the view's own touch handling never sees it.
        return true
    }
}
