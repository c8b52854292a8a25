/*
 * Glide success callback that mirrors HideOverlayAction: once an item's image is ready, it makes
 * the shadow, tag and period views visible again, so the overlay shows together with a loaded
 * image.
 */
package app.scenery.ui2

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.dormelia.salad.sceneryShot.R
import com.dormelia.salad.sceneryShot.adapter.SceneListAdapter

class ShowOverlayAction(private val view: SceneListAdapter.SceneryItemView) :
    Function5<Drawable, Any?, Target<Drawable>?, DataSource?, Boolean, Boolean> {

    override fun invoke(
        resource: Drawable,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        view.findViewById<View>(R.id.shadowView).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.ivTag).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvPeriod).visibility = View.VISIBLE
        // Returning false leaves Glide to set the drawable on the target as usual; returning true
        // would mark the resource as handled here.
        return false

    }
}
