/*
 * Backs an album grid in a RecyclerView, where position 0 is a header view and every other
 * position is a media cell. Binding a cell sets its duration label, loads the cover bitmap through
 * Glide into a CoverImageTarget, and draws its check mark from the state held in selectManager. In
 * countable mode the check shows the item's selection order, and unselected cells stop taking
 * clicks once the selection is full. The adapter also feeds Glide's ListPreloader with items and
 * sizes, using the cover size captured when the first media cell is drawn. The isSelected and
 * isChecked flags on each media are one-shot animation triggers that binding clears.
 */
package com.dormelia.salad.editor.album

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.CheckView
import e.a.a.a.log.AppLog
import com.common.base.ext.formatDuration
import com.common.base.ext.onSelect
import java.util.Collections
import album.tasks.CoverImageTarget
import album.tasks.MediaClickListener
import album.tasks.MediaItem
import album.tasks.MediaListItem
import album.tasks.MediaLongClickHandler
import album.tasks.MediaSelectionHandler

class Adapter(
    val items: List<MediaListItem>,
    val countable: Boolean,
    private val shadowCheckStyle: Boolean,
    val selectManager: AlbumSelectManagerViewModel,
    private val glideRequests: RequestManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ListPreloader.PreloadSizeProvider<MediaItem>,
    ListPreloader.PreloadModelProvider<MediaItem> {
    // Cover size, measured once on the first pre-draw and used as the preload size
    private var previewSize:IntArray?=null


    /**
     * Returns null until the first media cell has been measured in onCreateViewHolder; after that
     * every item shares that one width and height pair.
     */
    override fun getPreloadSize(item: MediaItem, adapterPosition: Int, perItemPosition: Int): IntArray? {
        return previewSize
    }

    /**
     * A position that holds no MediaItem, such as the header, yields an empty list, so nothing is
     * preloaded for it.
     */
    override fun getPreloadItems(position: Int): MutableList<MediaItem> {
        val item: MediaListItem = items[position]
        return if (item is MediaItem) {
            Collections.singletonList(item)
        } else Collections.emptyList()
    }

    /**
     * Builds the same kind of bitmap request from the media URI as onBindViewHolder does.
     */
    override fun getPreloadRequestBuilder(item: MediaItem): RequestBuilder<Bitmap> {
        AppLog.verbose("MediaList","preLoad ${item.media.uri}")
        return glideRequests
            .asBitmap()
            .load(item.media.uri)
    }

    override fun getItemCount()= items.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MediaHolder) {
            holder.itemView.apply {
                // Reads the item at holder.adapterPosition rather than at the position parameter,
                // and treats it as a MediaItem because only media cells reach this branch.
                val media = (items[holder.adapterPosition] as MediaItem).media
                if (media.isVideo) {
                    findViewById<TextView>(R.id.tvDuration).apply {
                        if (visibility != View.VISIBLE) {
                            visibility = View.VISIBLE
                        }
                    }
                    // A duration of 0 leaves the label visible but blank instead of formatting a
                    // zero length.
                    if (media.duration != 0f) {
                        findViewById<TextView>(R.id.tvDuration).text =
                            formatDuration(media.duration)
                    } else {
                        findViewById<TextView>(R.id.tvDuration).text = ""
                    }
                } else {
                    findViewById<TextView>(R.id.tvDuration).apply {
                        if (visibility != View.GONE) {
                            visibility = View.GONE
                        }
                    }
                }
                glideRequests
                    .asBitmap()
                    .load(media.uri)
                    .into(
                        CoverImageTarget(
                            media,
                            holder.itemView,
                            holder.itemView.findViewById(R.id.ivMediaCover)
                        )
                    )
                // In non-countable mode the check never shows a number, only a selected or
                // unselected state.
                if (!countable) {
                    findViewById<CheckView>(R.id.checkViewAlbum).hideNum()
                    if (selectManager.isSelected(media)) {
                        // isSelected asks for the select animation once, and is cleared here so a
                        // later rebind shows the selected state without replaying it.
                        if (media.isSelected) {
                            findViewById<CheckView>(R.id.checkViewAlbum).showSelectAnimation()
                            media.isSelected = false
                        } else {
                            findViewById<CheckView>(R.id.checkViewAlbum).showSelectDirect()
                        }
                    } else {
                        // isChecked is the matching one-shot trigger for the unselect animation.
                        if (media.isChecked) {
                            findViewById<CheckView>(R.id.checkViewAlbum).showUnSelectAnimation()
                            media.isChecked = false
                        } else {
                            findViewById<CheckView>(R.id.checkViewAlbum).showDefault()
                        }
                    }
                } else {
                    findViewById<CheckView>(R.id.checkViewAlbum).showNum()
                    if (selectManager.isSelected(media)) {
                        // Clickability is set in every countable branch because cells are recycled
                        // and may carry the disabled state from a full selection.
                        isClickable = true
                        // The number is the 1-based place of the media in selectedMedias, so the
                        // third selected item shows 3.
                        findViewById<CheckView>(R.id.checkViewAlbum).updateNum(selectManager.selectedMedias.indexOf(media) + 1)
                        if (media.isSelected) {
                            findViewById<CheckView>(R.id.checkViewAlbum).showSelectAnimation()
                            media.isSelected = false
                        } else {
                            findViewById<CheckView>(R.id.checkViewAlbum).showSelectDirect()
                        }
                        // The video-cut icon is shown only on selected videos, and it is hidden
                        // for any other cell.
                        if (media.isVideo) {
                            findViewById<ImageView>(R.id.ivVideoCut).apply {
                                if (visibility != View.VISIBLE) {
                                    visibility = View.VISIBLE
                                }
                            }
                        } else {
                            findViewById<ImageView>(R.id.ivVideoCut).apply {
                                if (visibility != View.GONE) {
                                    visibility = View.GONE
                                }
                            }
                        }
                    } else {
                        findViewById<ImageView>(R.id.ivVideoCut).apply {
                            if (visibility != View.GONE) {
                                visibility = View.GONE
                            }
                        }
                        // Once the selection is full, unselected cells become unclickable and show
                        // the unselectable style, so no further item can be added.
                        if (selectManager.isFull()) {
                            isClickable = false
                            findViewById<CheckView>(R.id.checkViewAlbum).showUnSelectable()
                        } else {
                            isClickable = true
                            if (media.isChecked) {
                                findViewById<CheckView>(R.id.checkViewAlbum).showUnSelectAnimation()
                                media.isChecked = false
                            } else {
                                findViewById<CheckView>(R.id.checkViewAlbum).showDefault()
                            }
                        }
                    }
                }
            }
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // View type 0 comes only from position 0 (see getItemViewType) and inflates the header
        // layout.
        if (viewType == 0) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.album_recycle_header_image,
                    parent,
                    false
                )
            holder = TransparentHeader(itemView)
        } else {
            val itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.album_recycle_item_image, parent, false)
            // Runs before this cover's first draw. Only the first cell to get here stores its
            // width and height, as [width, height], for getPreloadSize.
            itemView.findViewById<ImageView>(R.id.ivMediaCover).doOnPreDraw {
                if (previewSize == null) {
                    previewSize = IntArray(2) { index ->
                        if (index == 0) it.width else it.height
                    }
                }
            }
            // The shadow style is fixed per adapter and set once at creation, so onBindViewHolder
            // does not need to set it again.
            itemView.findViewById<CheckView>(R.id.checkViewAlbum)!!.shadowStyle = shadowCheckStyle
            holder = MediaHolder(itemView)
            // Tap and long-press handlers get both the adapter and the holder, so they can find
            // the bound item from the holder when an event fires.
            holder.itemView.onSelect(
                250L,
                selectClick = MediaSelectionHandler(this, holder),
                longClick = MediaLongClickHandler(this, holder)
            )
            // The video-cut icon has its own click listener, separate from the cell's tap
            // handling.
            holder.itemView.findViewById<ImageView>((R.id.ivVideoCut)).setOnClickListener(
                MediaClickListener(500L, this, holder)
            )

        }
        return holder
    }

    /**
     * Position 0 is always the header, whatever item sits at items[0].
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }
}
