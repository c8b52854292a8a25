// Stands in for the Kotlin Android Extensions synthetic properties of layout dialog_video_cut
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.dialog_video_cut

import android.view.View
import androidx.fragment.app.Fragment
import com.dormelia.salad.editor.R

/**
 * requireView throws before the fragment has a view; the plugin's accessor gave null there.
 */
val Fragment.tvCutCancel: View get() = requireView().findViewById<View>(R.id.tvCutCancel)!!
