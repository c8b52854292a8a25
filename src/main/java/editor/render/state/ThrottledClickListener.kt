/*
 * Click listener that starts the observer's player, but only when no click on the same view was
 * accepted in the last 500 ms.
 */
package editor.render.state

import android.view.View
import android.widget.ImageButton
import com.dormelia.salad.core.R
import com.dormelia.salad.editor.render.component.DefaultStateComponent

class ThrottledClickListener(delayMillis: Long, private val clickTarget: DefaultStateComponent.PlayPauseObserver) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val lastClickTime = v.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        // The comparison is strict, so a click exactly 500 ms after the last accepted one is still
        // dropped.
        if (lastClickTime == null || (currentTime - lastClickTime) > 500) {
            v.setTag(R.id.last_click_time, currentTime)
            // This cast throws ClassCastException if the clicked view is not an ImageButton.
            v as ImageButton
            clickTarget.playerMgr.play()
        }
    }
}
