package app.scenery.ui

import com.dormelia.salad.sceneryShot.ScenePageFragment
import e.b.a.a.a.o.d

/**
 * Retry callback that reloads the scene page from scratch.
 */
class ScenePageRetryListener(
    private val fragment: ScenePageFragment
) : d {
    override fun a() {
        fragment.loadScenes()
    }
}
