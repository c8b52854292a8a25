/*
 * Runnable that hides the given view through the hide extension defined on the component.
 */
package editor.render.state

import android.view.View
import com.dormelia.salad.editor.render.component.BaseStateComponent

class StateViewRunnable(private val component: BaseStateComponent, private val view: View) : Runnable {
    override fun run() {
        with(component) { view.hide() }
    }
}
