/*
 * Collapses the open sub-category panel when the blurred overlay is touched. While the panel
 * shrinks, the overlay's height follows it, and its bottom corners are squared once the panel is
 * closed.
 */
package app.scenery.ui

import android.view.MotionEvent
import android.view.View
import androidx.core.view.updateLayoutParams
import com.dormelia.salad.sceneryShot.R
import com.dormelia.salad.sceneryShot.SceneLibraryFragment
import com.dormelia.salad.sceneryShot.view.RoundCornerBlurView
import com.dormelia.salad.sceneryShot.view.ScenerySubCategoryView

class BlurOverlayTouchListener(
    private val fragment: SceneLibraryFragment
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The panel's showing state decides whether this touch is consumed.
        if (fragment.requireView().findViewById<ScenerySubCategoryView>(R.id.subCategoryRecycler)!!.isShowing) {
            fragment.selectedScene?.isExpanding = false
            // The "refreshState" payload asks the adapter for a partial rebind of the selected
            // row.
            fragment.categoryAdapter.notifyItemChanged(fragment.selectedIndex, "refreshState")
            fragment.requireView().findViewById<ScenerySubCategoryView>(R.id.subCategoryRecycler).collapse({ height ->
                val blurView = fragment.requireView().findViewById<RoundCornerBlurView>(R.id.blurOverlay)
                blurView.updateLayoutParams {
                    // Truncates the animated height, for example 120.7 becomes 120, then adds
                    // blurOverlayHeight.
                    this.height = height.toInt() + fragment.blurOverlayHeight
                }
            }, {
                fragment.requireView().findViewById<RoundCornerBlurView>(R.id.blurOverlay)
                    .setCornerRadius(bottomLeft = 0f, bottomRight = 0f)
                // The panel's items are cleared only after collapsing ends.
                it.setData(emptyList())
            })
            return true
        }
        // Returning false lets the touch reach other handlers when no panel is open.
        return false
    }
}
