/*
 * Binds one list cell to a ListItem. For a SelectItem it loads the media thumbnail, shows the
 * delete button and shows a formatted duration only for videos. For the TemplateTipItem it shows a
 * fixed icon and the title and hides the delete button and the duration. Both branches set the
 * visibility of the title, the delete button and the duration, so a reused cell keeps nothing from
 * the other row kind. Delete clicks pass the media to the dialog's onSelectionChanged callback,
 * which does nothing while it is null.
 */
package editor.album.clip

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import e.a.a.a.glide.loadThumbnail
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.ResourceBoxDialog
import com.common.base.ext.formatDuration

/**
 * Acts as the adapter's bind function; the dialog is held only to reach its delete callback.
 */
class AlbumResourceBinder(private val dialog: ResourceBoxDialog)
    : (ListItem, CoreAdapter.DefaultViewHolder) -> Unit {
    override fun invoke(item: ListItem, helper: CoreAdapter.DefaultViewHolder) {
        when(item) {
            is SelectItem -> {
                helper.itemView.findViewById<ImageView>(R.id.ivAlbumResourceItem)
                    .loadThumbnail(
                        item.item.uri,
                        ResourceBoxDialog.ITEM_SPACING,
                        ResourceBoxDialog.ITEM_SIZE
                    )
                // INVISIBLE rather than GONE keeps the title's space in the cell, so the layout
                // does not shift between row kinds.
                helper.itemView.findViewById<TextView>(R.id.tvAlbumTemplateTitle).visibility = View.INVISIBLE
                helper.itemView.findViewById<ImageButton>(R.id.ibAlbumDeleteResource).visibility = View.VISIBLE

                if (item.item.isVideo) {
                    helper.itemView.findViewById<TextView>(R.id.tvDuration).run {
                        // Visibility is written only when it differs from the current value.
                        if (this.visibility != View.VISIBLE) {
                            this.visibility = View.VISIBLE
                        }
                    }
                    // The text is rewritten on every bind, so a reused cell never shows an earlier
                    // clip's duration.
                    helper.itemView.findViewById<TextView>(R.id.tvDuration)
                        .apply { this.text = formatDuration(item.item.duration) }
                } else {
                    helper.itemView.findViewById<TextView>(R.id.tvDuration).run {
                        if (this.visibility != View.GONE) {
                            this.visibility = View.GONE
                        }
                    }
                }
                // A new listener is set on each bind so it captures this row's media rather than
                // the media of a row bound earlier.
                helper.itemView.findViewById<ImageButton>(R.id.ibAlbumDeleteResource).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val media = item.item
                        this@AlbumResourceBinder.dialog.onSelectionChanged?.invoke(media)
                    }
                })
            }
            is TemplateTipItem -> {
                helper.itemView.findViewById<TextView>(R.id.tvDuration).run {
                    if (this.visibility != View.GONE) {
                        this.visibility = View.GONE
                    }
                }
                helper.itemView.findViewById<TextView>(R.id.tvAlbumTemplateTitle).visibility = View.VISIBLE
                helper.itemView.findViewById<ImageButton>(R.id.ibAlbumDeleteResource).visibility = View.GONE
                // Replaces any thumbnail left in the image view by an earlier SelectItem binding.
                helper.itemView.findViewById<ImageView>(R.id.ivAlbumResourceItem).setImageResource(R.drawable.album_template_icon)
            }
        }

    }
}
