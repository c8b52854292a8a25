// Stands in for the Kotlin Android Extensions synthetic properties of layout editor_fragment_media_list
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.editor_fragment_media_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.widgets.LottieLoadingView
import com.dormelia.salad.editor.R

/**
 * Throws without a view or a matching id; the plugin returned null.
 */
val Fragment.rvMediaList: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvMediaList)!!
val Fragment.mediaListLoading: LottieLoadingView get() = requireView().findViewById<LottieLoadingView>(R.id.mediaListLoading)!!
