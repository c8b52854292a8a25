/*
 * Click listener that pauses the observer's player, but only when no click on the same view was
 * accepted in the last 500 ms.
 */
package editor.render.state

import android.view.View
import android.widget.ImageButton
import com.dormelia.salad.core.R
import com.dormelia.salad.editor.render.component.DefaultStateComponent

class ThrottledActionClickListener(delayMillis: Long, private val clickTarget: DefaultStateComponent.PlayPauseObserver) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        // The last accepted time is stored in the view's tag. After an accepted click at 1000, a
        // click at 1200 is dropped and a click at 1600 passes.
        if (lastClickTime == null || (currentTime - lastClickTime) > 500) {
            v.setTag(R.id.last_click_time, currentTime)
            // This cast throws ClassCastException if the clicked view is not an ImageButton.
            v as ImageButton
            clickTarget.playerMgr.pause()
        }
    }
}
