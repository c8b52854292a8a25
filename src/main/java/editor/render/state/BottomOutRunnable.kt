/*
 * Runnable that pushes the given default component into music mode with no arguments, then logs
 * and swallows any exception the push throws.
 */
package editor.render.state

import app.editor.preview.MusicMode
import com.dormelia.salad.editor.render.component.DefaultStateComponent
import e.a.a.a.log.AppLog

class BottomOutRunnable(private val component : DefaultStateComponent) :Runnable {
    override fun run() {
        try {
            component.pushState(MusicMode, null)
        } catch (e: Exception) {
            AppLog.error("BaseStateComponent", "bottomOut onEnd:", e)
        }
    }
}
