package app.scenery.ui

import com.dormelia.salad.sceneryShot.ScenePageFragment
import e.u.a.a.a.a.f
import e.u.a.a.a.c.g

/**
 * Pull to refresh resets the page state and reloads.
 */
class ScenePageRefreshListener(
    private val fragment: ScenePageFragment
) : g {
    override fun c(it: f) {
        fragment.resetAndReload()
    }
}
