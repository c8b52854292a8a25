/*
 * Toggles selection of the media at the holder's position and refreshes the affected rows. In
 * countable mode several items can be chosen until the selection manager reports full. Otherwise
 * picking an item first clears the existing selection, giving a single choice. After each change
 * the rows of the selected items are notified, and every row is refreshed when the selection
 * reaches or leaves the full state.
 */
package album.tasks

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dormelia.salad.editor.album.Adapter
import com.dormelia.salad.editor.album.MediaHolder
import com.dormelia.salad.editor.album.widget.VideoClipHintDialog
import com.dormelia.salad.editor.data.EditorSpCache

class MediaSelectionHandler(private val adapter: Adapter, private val holder: MediaHolder) : (View) -> Unit {

    override fun invoke(it: View) {
        val position = holder.adapterPosition
        val size = adapter.items.size

        if (position >= 0 && size > position) {
            val item = adapter.items[position] as MediaItem
            val media =  item.media

            if (adapter.countable) {
                if (adapter.selectManager.isSelected( media)) {
                    // isFull is read before the unselect, so the check below reflects the
                    // selection as it was before the removal.
                    val isFull = adapter.selectManager.isFull()

                    // The item's position is looked up and notified while it is still in the
                    // selection.
                    adapter.notifyItemChanged(adapter.selectManager.getMediaPosition(media))
                    adapter.selectManager.unselectMedia(media)
                    media.isChecked = true

                    // Each remaining selected item is notified as well, so all of them are redrawn
                    // after the removal.
                    adapter.selectManager.selectedMedias.forEach {
                        adapter.notifyItemChanged(adapter.selectManager.getMediaPosition(it))
                    }

                    // the selection was full before this unselect: refresh every item
                    if (isFull) {
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    // When the selection is already full, tapping an unselected item changes
                    // nothing.
                    if (!adapter.selectManager.isFull()) {
                        adapter.selectManager.selectMedia( media)
                        media.isSelected = true

                        // Reaching the limit with this pick redraws every row; otherwise only the
                        // selected rows are notified.
                        if (adapter.selectManager.isFull()) {
                            adapter.notifyDataSetChanged()
                        } else {
                            adapter.selectManager.selectedMedias.forEach {
                                adapter.notifyItemChanged(adapter.selectManager.getMediaPosition(it))
                            }
                        }

                        if (media.isVideo && adapter.countable) {
                            // The hint dialog for a newly selected video appears only while
                            // EditorSpCache.showedVideoCut is false and the cell's context is a
                            // FragmentActivity.
                            if (!EditorSpCache.showedVideoCut) {
                                val activity = holder.itemView.context as? FragmentActivity
                                if (activity != null) {
                                    val dialog = VideoClipHintDialog()
                                    dialog.show(activity.supportFragmentManager, "javaClass")
                                }
                            }
                        }
                    }
                }
            } else {
                // In single-choice mode, tapping the already selected item unselects it and
                // refreshes only its row.
                if (adapter.selectManager.isSelected( media)) {
                    media.isChecked = true
                    adapter.selectManager.unselectMedia( media)
                    adapter.notifyItemChanged(adapter.selectManager.getMediaPosition(media))
                } else {
                    adapter.selectManager.selectedMedias.forEach {
                        it.isChecked = true
                    }
                    // The old positions are collected before selectedList is cleared and the count
                    // reset to 0, so those rows can still be notified afterwards. Only then is the
                    // tapped item selected.
                    val positions = adapter.selectManager.selectedMedias.map {
                        adapter.selectManager.getMediaPosition(it)
                    }
                    adapter.selectManager.selectedList.clear()
                    adapter.selectManager.countData.value = 0

                    positions.forEach{ adapter.notifyItemChanged(it) }

                    adapter.selectManager.selectMedia( media)
                    media.isSelected = true
                    adapter.notifyItemChanged(adapter.selectManager.getMediaPosition(media))
                }
            }
        }
    }
}
