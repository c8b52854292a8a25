// Stands in for the Kotlin Android Extensions synthetic properties of layout scenery_shot_scene_list
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.scenery_shot_scene_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.R
import com.dormelia.salad.core.widgets.LottieLoadingView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Uncached, and throws without a view; the plugin cached per fragment, returning null.
 */
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
val Fragment.scenesRecycler: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.scenesRecycler)!!
val Fragment.loadingView: LottieLoadingView get() = requireView().findViewById<LottieLoadingView>(R.id.loadingView)!!
