/*
 * Click handler for a media cell's image that opens a video clip dialog for the media at the
 * holder's current adapter position. When the user confirms, the matching selected media takes the
 * dialog's trim range and speed. Clicks that come within 500 ms of the last accepted click are
 * dropped; that time is kept as a tag on the clicked view itself.
 */
package album.tasks

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.dormelia.salad.core.R
import com.dormelia.salad.editor.album.Adapter
import com.dormelia.salad.editor.album.MediaHolder
import com.dormelia.salad.editor.album.widget.VideoClipDialog
import e.a.a.a.log.AppLog

class MediaClickListener(debounceMillis: Long, val adapter: Adapter, val holder: MediaHolder) :
    View.OnClickListener {

    override fun onClick(it: View) {
        val lastClickTime: Long? = it.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        // Example: clicks at 1000 and 1300 ms; the second is ignored because 300 is not above 500.
        // The tag is updated only on accepted clicks, so a third click at 1600 passes.
        if (lastClickTime == null || currentTime - lastClickTime > 500) {
            it.setTag(R.id.last_click_time, currentTime)

            val adapter = adapter
            val holder = holder
            // The cast throws ClassCastException if this listener is attached to a view that is
            // not an ImageView.
            val view = it as ImageView
            val position = holder.adapterPosition
            val size = adapter.items.size

            // adapterPosition is negative while the holder has no bound position, so this check
            // skips clicks on stale cells.
            if (position >= 0 && size > position) {
                val item = adapter.items[position] as MediaItem
                val media = item.media
                val activity = holder.itemView.context as? FragmentActivity
                activity?.also {
                    val dialog = VideoClipDialog().apply {
                        this.media =  media
                        onConfirm = { changeMedia ->
                            adapter.selectManager.selectedMedias.findLast {
                                it.id == changeMedia.id
                            }?.also {
                                it.apply {
                                    this.cutFrom = changeMedia.cutFrom
                                    this.cutTo = changeMedia.cutTo
                                    this.speedTimes = changeMedia.speedTimes
                                }
                                AppLog.debug("", "$it")
                            }
                        }
                    }
                    dialog.show(it.supportFragmentManager, "javaClass")
                }
            }
        }
    }
}
