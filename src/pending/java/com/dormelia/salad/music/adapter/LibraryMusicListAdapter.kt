package com.dormelia.salad.music.adapter

import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.ImageView
import app.feature.core.common.data.music.MusicItem
import app.feature.core.common.glide.glideWithView
import app.feature.core.common.glide.loadSign
import app.ui.common.util.dp2px
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dormelia.salad.music.R
import com.dormelia.salad.music.widget.MusicItemView
import com.dormelia.salad.music.widget.SlideMusicItemView
import com.chad.library.adapter.base.animation.AlphaInAnimation
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import e.b.a.a.a.a.d
import java.util.Collections

/**
 * Music list of the online library; covers are loaded and preloaded through Glide.
 */
class LibraryMusicListAdapter constructor(val glide: RequestManager) : BaseMusicListAdapter(), d,
    ListPreloader.PreloadSizeProvider<String>, ListPreloader.PreloadModelProvider<String> {
    /**
     * Starts at 0x0, so preloading before any view holder exists asks Glide for a zero size until
     * a view holder supplies a real one.
     */
    override var coverSize: Size = Size(0, 0)

    init {
        animationEnable = true
        // Each item fades in only the first time it is shown, not on every rebind while scrolling.
        isAnimationFirstOnly = true
        adapterAnimation = AlphaInAnimation()
    }

    override fun bindCover(iconView: ImageView, item: MusicItem) {
        glideWithView(iconView)
            .loadSign(item.icon)
            .m(R.drawable.music_ic_salad_music)
            .w(R.drawable.music_ic_salad_music)
            .H(CenterCrop(), RoundedCorners(15.dp2px))
            .into(iconView)
    }

    override val isSlideMode: Boolean
        get() = false

    override fun getPreloadItems(position: Int): MutableList<String> {
        // Positions past the end of data give an empty list, so the preloader skips them without
        // throwing.
        return data.getOrNull(position)?.let {
            Collections.singletonList(it.icon)
        } ?: Collections.emptyList()
    }

    override fun getPreloadRequestBuilder(item: String): RequestBuilder<Drawable> {
        // Uses the same CenterCrop and 15dp RoundedCorners as bindCover, so a preloaded cover can
        // be served to the bound view from cache.
        return glide.loadSign(item).H(CenterCrop(), RoundedCorners(15.dp2px))
    }

    override fun getPreloadSize(item: String, adapterPosition: Int, itemPosition: Int): IntArray? {
        val size = coverSize
        return intArrayOf(size.width, size.height)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val view: MusicItemView? = when (val itemView = viewHolder.itemView) {
            is MusicItemView -> {
                itemView
            }
            is SlideMusicItemView -> {
                itemView.item
            }
            else -> {
                null
            }
        }
        view?.apply {
            // Set on every new holder, including the row inside a SlideMusicItemView.
            setOnlineCoverMode(true)
            // Take the preload size from the first bound item view's cover
            if (this@LibraryMusicListAdapter.coverSize.width == 0 || this@LibraryMusicListAdapter.coverSize.height == 0) {
                // Filled only once, while either side is still 0; later view holders keep the
                // first size. The right-hand coverSize is the item view's own property, not the
                // adapter's.
                this@LibraryMusicListAdapter.coverSize = Size(coverSize.width, coverSize.height)
            }
        }
    }
}
