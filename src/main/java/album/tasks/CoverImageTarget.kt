/*
 * Glide target that shows the loaded bitmap in its ImageView, stores the bitmap's width and height
 * on the media item as its thumbnail size, and then picks the row's resolution icon from that
 * shape.
 */
package album.tasks

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.editor.R

class CoverImageTarget(
    val media: MediaStoreMedia,
    val itemView: View,
    imageView: ImageView
) : BitmapImageViewTarget(imageView) {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bitmap = resource
        setResource(resource)

        // media thumb size
        media.thumbWidth = bitmap.width
        media.thumbHeight = bitmap.height

        // A square thumbnail, with equal width and height, gets the horizontal icon; only a
        // strictly taller one gets the vertical icon.
        if (media.thumbWidth >= media.thumbHeight) {
            itemView.findViewById<ImageView>(R.id.ivAlbumResolution).setImageResource(R.drawable.album_horizontal_icon)
        } else {
            itemView.findViewById<ImageView>(R.id.ivAlbumResolution).setImageResource(R.drawable.album_vertical_icon)
        }
    }
}
