// Stands in for the Kotlin Android Extensions synthetic properties of layout home_template_fragment
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.home_template_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.R

/**
 * Throws without a view; the plugin's fragment accessor returned null.
 */
val Fragment.rvTemplates: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvTemplates)!!
