/*
 * Builds a drop-down album picker: tapping the title row slides a panel in from above while a
 * dimming background fades in, and a RecyclerView lists albums with cover, display name and media
 * count. Callers feed albums through setAlbums; picking one renames the title, calls back and
 * hides the panel. The isShowing flag is shared by the title toggles, the outside-touch handler
 * and the item clicks, and it flips as soon as each animation starts.
 */
package com.dormelia.salad.editor.album.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.dormelia.salad.editor.R
import e.a.a.a.glide.loadThumbnail
import e.a.a.a.model.MediaStoreAlbum
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.utils.DensityUtils
import java.util.Locale

class AlbumHeaderList @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private class NoOpClickListener : OnClickListener {
        override fun onClick(v: View?) {}
    }

    companion object {
        private val CORNER = DensityUtils.dp(8)
        private val TH_SIZE = Size(DensityUtils.dp(40), DensityUtils.dp(40))

        /**
         * Maps a lowercased album name to a string resource for display, and names not in it are
         * shown as they come: "Camera" becomes "camera" and resolves to album_camera, while
         * "Pictures" stays "Pictures". The map is shared by every instance, and setAllAlbumTitle
         * overwrites its "all" entry.
         */
        val ALBUM_NAME_MAP = mutableMapOf(
            "all" to R.string.album_name_all,
            "download" to R.string.album_download,
            "weixin" to R.string.album_weixin,
            "screenshots" to R.string.album_screen,
            "camera" to R.string.album_camera,
            "movies" to R.string.album_name_videos,
        )

        const val ALBUM_NAME_ALL = "all"
    }

    private var isShowing = false

    private val albumAdapter: CoreAdapter<MediaStoreAlbum>

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_widget_album_list, this, true)

        // Giving the container a click listener makes it clickable, so it consumes taps inside the
        // panel and they never reach the root's touch listener, which would close it.
        findViewById<ConstraintLayout>(R.id.cLAlbumContainer).setOnClickListener(NoOpClickListener())

        arrayOf<View>(
            findViewById<TextView>(R.id.tvAlbumTitle),
            findViewById<ImageView>(R.id.ivAlbumToggle)
        )
            .forEach { view ->
                view.setOnClickListener {
                    if (isShowing()) hide() else show()
                }
            }

        // For outside taps, while the panel shows, the first touch event closes it and is
        // consumed. While the panel is hidden, the listener returns false so touches pass through
        // to views below.
        findViewById<ConstraintLayout>(R.id.albumRoot).setOnTouchListener { v, _ ->
            val isShowing = isShowing()
            if (isShowing) {
                v.performClick()
                hide()
            }
            isShowing
        }

        findViewById<TextView>(R.id.tvAlbumTitle).run {
            // A TextView only runs marquee scrolling while it is selected.
            isSelected = true
        }

        albumAdapter = CoreAdapter<MediaStoreAlbum>(R.layout.album_recycle_item_album).apply {
            convertListener = { model, helper ->
                helper.itemView.apply {
                    val albumCover = findViewById<ImageView>(R.id.album_cover)
                    albumCover.loadThumbnail(model.coverUri, CORNER, TH_SIZE)
                    val nameRes = ALBUM_NAME_MAP[model.name.lowercase(Locale.getDefault())]
                    val albumNameView = findViewById<TextView>(R.id.album_name)
                    // this@AlbumHeaderList picks the widget's context explicitly, because inside
                    // apply the receiver is the item view.
                    albumNameView.text = if (nameRes != null) this@AlbumHeaderList.context.getString(nameRes)
                    else model.name
                    findViewById<TextView>(R.id.album_media_count).text =
                        getContext().getString(R.string.album_media_count, model.mediaCount)
                }
            }
        }
    }

    private fun show() {
        findViewById<ConstraintLayout>(R.id.cLAlbumContainer)
            .animate()
            .translationY(0f)
            .setDuration(300L)
            .start()

        findViewById<ImageView>(R.id.ivAlbumToggle)
            .animate()
            .rotation(0f)
            .setDuration(300L)
            .start()

        // Fades the root from fully transparent to black_50 in step with the 300 ms slide, which
        // dims the content behind the panel.
        ValueAnimator.ofArgb(0, ContextCompat.getColor(context, R.color.black_50))
            .setDuration(300L)
            .apply {
                addUpdateListener { animation ->
                    findViewById<ConstraintLayout>(R.id.albumRoot)
                        .setBackgroundColor(animation.animatedValue as Int)
                }
            }
            .start()

        // The flag flips at once rather than after 300 ms, so a tap during the animation already
        // takes the other branch.
        isShowing = true

        AdvanceStatistic.instance.reportViewShow("album", null)
    }

    /**
     * Slides the container up by this view's full height, turns the arrow 180 degrees and fades
     * the dim back to transparent. It is public so the host can close the panel too.
     */
    fun hide() {
        findViewById<ConstraintLayout>(R.id.cLAlbumContainer)
            .animate()
            .translationY(-height.toFloat())
            .setDuration(300L)
            .start()

        findViewById<ImageView>(R.id.ivAlbumToggle)
            .animate()
            .rotation(180f)
            .setDuration(300L)
            .start()

        ValueAnimator.ofArgb(ContextCompat.getColor(context, R.color.black_50), 0)
            .setDuration(300L)
            .apply {
                addUpdateListener { animation ->
                    findViewById<ConstraintLayout>(R.id.albumRoot)
                        .setBackgroundColor(animation.animatedValue as Int)
                }
            }
            .start()

        isShowing = false
    }

    fun isShowing() = isShowing

    fun setAlbums(
        albums: List<MediaStoreAlbum>,
        onSelectAlbum: (item: MediaStoreAlbum, pos: Int) -> Unit
    ) {
        // toMutableList hands the adapter a new list, so later changes to the caller's list are
        // not seen by the adapter.
        albumAdapter.setNewInstance(albums.toMutableList())

        findViewById<RecyclerView>(R.id.rVAlbumList).adapter = albumAdapter

        // The adapter and layout manager are assigned again on each call.
        findViewById<RecyclerView>(R.id.rVAlbumList).layoutManager = LinearLayoutManager(context)

        albumAdapter.childViewIds(R.id.albumItemRoot)
        // On a pick, the title updates first, then the caller is told about the choice, then the
        // panel closes.
        albumAdapter.setChildClickListener { _, pos, item ->
            updateCurAlbum(item)
            onSelectAlbum.invoke(item, pos)
            hide()
        }
    }

    /**
     * Fills the title only while it is still empty, so an album that is already chosen keeps its
     * name. The map change still affects later row binds and updateCurAlbum calls.
     */
    fun setAllAlbumTitle(@StringRes title: Int) {
        ALBUM_NAME_MAP[ALBUM_NAME_ALL] = title
        val tvAlbumTitle = findViewById<TextView>(R.id.tvAlbumTitle)
        if (tvAlbumTitle.text.isNullOrEmpty()) {
            tvAlbumTitle.text = context.getString(title)
        }
    }

    /**
     * Uses the same lowercase lookup as the list rows, so the title matches the row the user
     * tapped.
     */
    fun updateCurAlbum(album: MediaStoreAlbum) {
        val nameRes = ALBUM_NAME_MAP[album.name.lowercase(Locale.getDefault())]
        val albumName = if (nameRes != null) getContext().getString(nameRes)
        else album.name
        findViewById<TextView>(R.id.tvAlbumTitle).text = albumName
    }
}
