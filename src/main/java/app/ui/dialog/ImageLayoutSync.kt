/*
 * Refits the preview image's layout params, then loads the media into it after layout.
 */
package app.ui.dialog

import android.widget.ImageView
import com.dormelia.salad.core.R
import com.dormelia.salad.core.dialog.MediaDialog
import e.a.a.a.glide.glide

class ImageLayoutSync(private val dialog: MediaDialog) : Runnable {
    override fun run() {
        val view = dialog.findViewById<ImageView>(R.id.mediaPreviewImg)
        val imageLayoutParams = dialog.findViewById<ImageView>(R.id.mediaPreviewImg).layoutParams
        // MediaDialog.run enters its companion's scope, so the fitLayoutParams and
        // bindLocationButtons extensions can be called on the dialog.
        MediaDialog.run { dialog.fitLayoutParams(imageLayoutParams) }
        // Assigning the params back requests a new layout with the fitted values.
        view.layoutParams = imageLayoutParams
        // post defers loading and button binding until the queued layout pass has run.
        dialog.findViewById<ImageView>(R.id.mediaPreviewImg).post {
            val previewView = dialog.findViewById<ImageView>(R.id.mediaPreviewImg)
            previewView.glide().load(dialog.media.uri)
                .into(dialog.findViewById<ImageView>(R.id.mediaPreviewImg))
            MediaDialog.run { dialog.bindLocationButtons() }
        }
    }
}
