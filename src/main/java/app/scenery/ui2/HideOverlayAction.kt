/*
 * Glide load-failure callback shaped as a four-argument function. When an item's image fails to
 * load, it hides that item's shadow, tag and period views.
 */
package app.scenery.ui2

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.dormelia.salad.sceneryShot.R
import com.dormelia.salad.sceneryShot.adapter.SceneListAdapter

class HideOverlayAction(private val view: SceneListAdapter.SceneryItemView) :
    Function4<GlideException?, Any?, Target<Drawable>?, Boolean, Boolean> {

    override fun invoke(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        view.findViewById<View>(R.id.shadowView).visibility = View.GONE
        view.findViewById<ImageView>(R.id.ivTag).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvPeriod).visibility = View.GONE
        // Returning false reports the failure as not consumed, so under Glide's listener contract
        // the target still runs its own failure handling.
        return false
    }
}
