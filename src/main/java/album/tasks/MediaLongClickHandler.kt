/*
 * Long-click handler that, when the holder's position is within the adapter's items, publishes the
 * pressed media with its cover ImageView to the selection manager's mediaViewData and the media
 * alone to lastMediaData.
 */
package album.tasks

import android.view.View
import android.widget.ImageView
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.Adapter
import com.dormelia.salad.editor.album.AlbumSelectManagerViewModel
import com.dormelia.salad.editor.album.MediaHolder

class MediaLongClickHandler(private val adapter: Adapter, private val holder: MediaHolder) : (View) -> Boolean {

    override fun invoke(it: View): Boolean {
        val view = holder.itemView
        val position = holder.adapterPosition
        val size = adapter.items.size

        if (position >= 0 && size > position) {
            val item = adapter.items[position] as MediaItem
            val media =  item.media
            val imgView = view.findViewById<ImageView>(R.id.ivMediaCover)

            val item2 = AlbumSelectManagerViewModel.MediaItemView( media, imgView)
            adapter.selectManager.mediaViewData.value = item2
            adapter.selectManager.lastMediaData.value = media
        }

        // True is returned even when the position is out of range, so the long click is reported
        // as consumed either way.
        return true
    }
}
