/*
 * Answers the adapter's load-more request by calling the fragment's loadScenes.
 */
package app.scenery.ui

import com.dormelia.salad.sceneryShot.ScenePageFragment
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class ScenePageRetryListener(
    private val fragment: ScenePageFragment
) : OnLoadMoreListener {
    override fun onLoadMore() {
        fragment.loadScenes()
    }
}
