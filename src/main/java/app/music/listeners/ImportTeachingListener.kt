/*
 * When its view is clicked, shows a new TeachingDialog on the hosting activity's fragment manager
 * under the tag "TeachingDialog".
 */
package app.music.listeners

import android.view.View
import com.dormelia.salad.music.fragment.MusicImportFragment
import com.dormelia.salad.music.fragment.TeachingDialog

class ImportTeachingListener(private val importFragment: MusicImportFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        TeachingDialog().show(
            importFragment.requireActivity().supportFragmentManager,
            "TeachingDialog"
        )
    }
}
