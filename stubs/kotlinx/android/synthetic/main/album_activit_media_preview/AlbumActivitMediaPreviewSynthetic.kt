// Stands in for the Kotlin Android Extensions synthetic properties of layout album_activit_media_preview
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.album_activit_media_preview

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.dormelia.salad.editor.R
import com.kk.taurus.playerbase.widget.BaseVideoView

/**
 * Looked up uncached, throwing if absent; the plugin cached views and gave null.
 */
val Activity.ivPreview: ImageView get() = findViewById<ImageView>(R.id.ivPreview)!!
val Activity.videoView: BaseVideoView get() = findViewById<BaseVideoView>(R.id.videoView)!!
val Activity.mask: View get() = findViewById<View>(R.id.mask)!!
