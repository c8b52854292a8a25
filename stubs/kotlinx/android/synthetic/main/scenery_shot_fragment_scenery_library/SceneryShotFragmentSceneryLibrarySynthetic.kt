// Stands in for the Kotlin Android Extensions synthetic properties of layout
// scenery_shot_fragment_scenery_library (the plugin does not exist for Kotlin 2): each property
// looks its view up by id.
package kotlinx.android.synthetic.main.scenery_shot_fragment_scenery_library

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dormelia.salad.R
import com.dormelia.salad.core.widgets.TitleView
import com.dormelia.salad.sceneryShot.view.RoundCornerBlurView
import com.dormelia.salad.sceneryShot.view.ScenerySubCategoryView

/**
 * Each access searches the view tree and throws without a view; the plugin cached per fragment and
 * returned null.
 */
val Fragment.scenesViewPager: ViewPager2 get() = requireView().findViewById<ViewPager2>(R.id.scenesViewPager)!!
val Fragment.categoryRecycler: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.categoryRecycler)!!
val Fragment.subCategoryRecycler: ScenerySubCategoryView get() = requireView().findViewById<ScenerySubCategoryView>(R.id.subCategoryRecycler)!!
val Fragment.blurOverlay: RoundCornerBlurView get() = requireView().findViewById<RoundCornerBlurView>(R.id.blurOverlay)!!
val Fragment.mask: View get() = requireView().findViewById<View>(R.id.mask)!!
val Fragment.header: TitleView get() = requireView().findViewById<TitleView>(R.id.header)!!
