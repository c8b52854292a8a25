/*
 * Shows music items whose covers are loaded through Glide, and feeds a Glide ListPreloader with
 * the model and size to fetch ahead of scrolling. The preload size is held in coverSize, which
 * starts at 0x0 and is set while item view holders are created. Until it becomes nonzero, preloads
 * are requested at that empty size.
 */
package com.dormelia.salad.music.adapter

import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.ImageView
import app.feature.music.model.MusicItem
import e.a.a.a.glide.glide
import e.a.a.a.glide.loadSign
import com.common.ui.ext.dp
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
import com.chad.library.adapter.base.module.LoadMoreModule
import java.util.Collections

/**
 * Music list of the online library; covers are loaded and preloaded through Glide.
 */
class LibraryMusicListAdapter constructor(val glide: RequestManager) : BaseMusicListAdapter(), LoadMoreModule,
    ListPreloader.PreloadSizeProvider<String>, ListPreloader.PreloadModelProvider<String> {
    var coverSize: Size = Size(0, 0)

    /**
     * Items fade in with an alpha animation, and only the first time each item appears.
     */
    init {
        animationEnable = true
        isAnimationFirstOnly = true
        adapterAnimation = AlphaInAnimation()
    }

    override fun bindCover(iconView: ImageView, item: MusicItem) {
        iconView.glide()
            .loadSign(item.icon)
            .placeholder(R.drawable.music_ic_salad_music)
            .error(R.drawable.music_ic_salad_music)
            .transform(CenterCrop(), RoundedCorners(15.dp))
            .into(iconView)
    }

    override fun isSlideMode(): Boolean = false

    /**
     * Positions outside data give an empty list, so the preloader fetches nothing for them.
     */
    override fun getPreloadItems(position: Int): MutableList<String> {
        return data.getOrNull(position)?.let {
            Collections.singletonList(it.icon)
        } ?: Collections.emptyList()
    }

    /**
     * Uses the same CenterCrop and RoundedCorners transform as bindCover, since Glide's cache key
     * includes transformations and a different one would not match the on-screen request.
     */
    override fun getPreloadRequestBuilder(item: String): RequestBuilder<Drawable> {
        return glide.loadSign(item).transform(CenterCrop(), RoundedCorners(15.dp))
    }

    /**
     * Ignores the item and positions and returns the shared coverSize, which is 0x0 until a view
     * holder has set it.
     */
    override fun getPreloadSize(item: String, adapterPosition: Int, itemPosition: Int): IntArray? {
        val size = coverSize
        return intArrayOf(size.width, size.height)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The slide view wraps a MusicItemView in its item property, and other view types get no
        // setup.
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
            onlineCoverMode = true
            // Take the preload size from the first bound item view's cover
            if (this@LibraryMusicListAdapter.coverSize.width == 0 || this@LibraryMusicListAdapter.coverSize.height == 0) {
                this@LibraryMusicListAdapter.coverSize = Size(coverSize.width, coverSize.height)
            }
        }
    }
}
