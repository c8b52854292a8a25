/*
 * Forwards a pull-to-refresh gesture on the scene page to the fragment's resetAndReload, keeping
 * all loading logic in the fragment.
 */
package app.scenery.ui

import com.dormelia.salad.sceneryShot.ScenePageFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class ScenePageRefreshListener(
    private val fragment: ScenePageFragment
) : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        fragment.resetAndReload()
    }
}
