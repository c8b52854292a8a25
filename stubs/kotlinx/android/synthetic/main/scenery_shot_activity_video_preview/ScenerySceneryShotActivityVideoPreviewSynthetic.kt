// Stands in for the Kotlin Android Extensions synthetic properties of layout
// scenery_shot_activity_video_preview (the plugin does not exist for Kotlin 2): each property looks
// its view up by id.
package kotlinx.android.synthetic.main.scenery_shot_activity_video_preview

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.dormelia.salad.R
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView

/**
 * Uncached, throwing if absent; the plugin cached views, giving null.
 */
val Activity.videoView: SaladBaseVideoView get() = findViewById<SaladBaseVideoView>(R.id.videoView)!!
val Activity.mask: View get() = findViewById<View>(R.id.mask)!!
val Activity.ivCover: ImageView get() = findViewById<ImageView>(R.id.ivCover)!!
