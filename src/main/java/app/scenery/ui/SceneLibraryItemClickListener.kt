/*
 * Routes a tap on a scene-library list row to the fragment, which selects the category at the
 * tapped adapter position with the flag set to true.
 */
package app.scenery.ui

import android.view.View
import com.dormelia.salad.sceneryShot.SceneLibraryFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class SceneLibraryItemClickListener(
    private val fragment: SceneLibraryFragment
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.selectCategory(position, true)
    }
}
