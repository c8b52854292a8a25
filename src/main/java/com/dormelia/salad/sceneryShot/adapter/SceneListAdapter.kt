/*
 * Shows a list of Resource scenes as cards and feeds Glide's list preloader with one item per
 * position and one shared size for every item. A full bind resets the card's overlays, loads the
 * signed cover, sets the tag and period, and shows or hides the selection frame. A payload bind
 * changes only the selection state. It attaches the shared SceneryShotHost player to the selected
 * card's preview container and starts playback, and stops playback when a card is unselected. Each
 * new holder registers a one-shot pre-draw task and click handlers on its edge view.
 */
package com.dormelia.salad.sceneryShot.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import e.a.a.a.glide.listener
import e.a.a.a.glide.loadSign
import app.net.cdn.CdnUrlSigner
import app.scenery.player.SceneryShotHost
import app.scenery.ui2.HideOverlayAction
import app.scenery.ui2.ItemClickHandler
import app.scenery.ui2.ItemLongClickHandler
import app.scenery.ui2.PlayerEventHandler
import app.scenery.ui2.ShowOverlayAction
import app.scenery.ui2.StoreItemSizeTask
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.kk.taurus.playerbase.entity.DataSource
import com.dormelia.salad.core.utils.DensityUtils.dp2pxInt as dp2px
import common.util.ext.onClick
import common.util.ext.parsePeriod
import com.chad.library.adapter.base.module.LoadMoreModule
import java.util.Collections

/**
 * The ratio string is passed to every item view, where it becomes the ConstraintLayout dimension
 * ratio of the scene image.
 */
class SceneListAdapter constructor(
    val ratio: String, private val glideRequests: RequestManager
) : BaseQuickAdapter<Resource, SceneListAdapter.SceneViewHolder>(0, null), LoadMoreModule,
    ListPreloader.PreloadModelProvider<Resource>,
    ListPreloader.PreloadSizeProvider<Resource> {

    @SuppressLint("ViewConstructor")
    class SceneryItemView(context: Context, ratio: String) : FrameLayout(context) {
        /**
         * mutate() gives this view its own drawable state, so changing its alpha on one card does
         * not show through on other cards that use the same resource.
         */
        val selectedBg: Drawable
        val tagVip: Drawable?
        val tagPreferred: Drawable?

        init {
            selectedBg =
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.scenery_shot_bg_scene_item
                )!!.mutate()
            tagVip = ContextCompat.getDrawable(context, R.drawable.scenery_shot_tag_vip)
            tagPreferred = ContextCompat.getDrawable(
                context,
                R.drawable.scenery_shot_tag_preferred
            )
            LayoutInflater.from(context).inflate(R.layout.scenery_shot_scene_item, this, true)
            val param = RecyclerView.LayoutParams(-1, -2)
            param.setMargins(
                dp2px(1),
                dp2px(1),
                dp2px(1),
                dp2px(1)
            )
            layoutParams = param
            findViewById<View>(R.id.viewEdge).apply {
                // The frame starts fully transparent; convert later switches it between 0x00 and
                // 0xff.
                selectedBg.alpha = 0
                background = selectedBg
            }
            // clone copies the current constraints, the ratio is changed on that copy, and applyTo
            // writes it back to the same root.
            val set = ConstraintSet().apply {
                clone(findViewById<ConstraintLayout>(R.id.itemRoot))
                setDimensionRatio(R.id.sceneView, ratio)
            }
            set.applyTo(findViewById<ConstraintLayout>(R.id.itemRoot))
        }
    }

    // Item size handed to the list preloader; measured once the first item is laid out
    var sizes: IntArray? = null

    /**
     * Every item gets the same array. While it is still null, Glide's ListPreloader skips
     * preloading.
     */
    override fun getPreloadSize(item: Resource, adapterPosition: Int, perItemPosition: Int): IntArray? {
        return sizes
    }

    /**
     * A position outside the data gives an empty list; otherwise the list holds exactly one item.
     */
    override fun getPreloadItems(position: Int): MutableList<Resource> {
        val at = data.getOrNull(position)
        return if (at == null) Collections.emptyList() else Collections.singletonList(at)
    }

    /**
     * Uses the same loadSign call and DATA disk strategy as convert, so source data fetched here
     * can be reused when the card binds.
     */
    override fun getPreloadRequestBuilder(item: Resource): RequestBuilder<*> =
        glideRequests.loadSign(item.cover)
            .diskCacheStrategy(DiskCacheStrategy.DATA)

    /**
     * Full bind for a new or recycled holder. It clears state left over from the holder's previous
     * item before applying this one.
     */
    override fun convert(holder: SceneViewHolder, item: Resource) {
        holder.view.apply {
            findViewById<View>(R.id.shadowView).visibility = View.GONE
            findViewById<ImageView>(R.id.ivTag).visibility = View.GONE
            findViewById<TextView>(R.id.tvPeriod).visibility = View.GONE
            // A fresh ColorDrawable on each bind serves as both the placeholder and the error
            // image.
            val placeholder = ColorDrawable(
                ContextCompat.getColor(
                    context!!,
                    R.color.scenery_shot_place_holder
                )
            )
            glideRequests.loadSign(item.cover)
                .listener(HideOverlayAction(holder.view), ShowOverlayAction(holder.view))
                .placeholder(placeholder).error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(findViewById<ImageView>(R.id.sceneView))
            // VIP wins over preferred: an item with both flags true gets tagVip. An item with
            // neither flag gets no image.
            findViewById<ImageView>(R.id.ivTag).setImageDrawable(
                when {
                    item.extendInfo?.isVip == true -> tagVip
                    item.extendInfo?.isPreferred == true -> tagPreferred
                    else -> null
                }
            )
            findViewById<TextView>(R.id.tvPeriod).text = item.period.parsePeriod()
            selectedBg.alpha = if (item.isSelected) 0xff else 0x00
            // A recycled holder may still contain a preview from an earlier selection, so the
            // container is hidden and emptied.
            findViewById<FrameLayout>(R.id.previewContainer).visibility = View.GONE
            findViewById<FrameLayout>(R.id.previewContainer).removeAllViews()
        }
    }

    /**
     * Partial bind used when payloads are present. Only the selection frame and the preview
     * change; the cover is not reloaded.
     */
    override fun convert(
        holder: SceneViewHolder, item: Resource, payloads: List<Any>
    ) {
        holder.view.apply {
            selectedBg.alpha = if (item.isSelected) 0xff else 0x00
            if (item.isSelected) {
                val uri = CdnUrlSigner.instance.signUrl(item.uri)
                findViewById<FrameLayout>(R.id.previewContainer).run{
                    // The container is emptied before the host attaches to it. The steps then run
                    // in order: attach, start with the signed URI, add an event handler bound to
                    // this item view.
                    removeAllViews()
                    visibility = View.VISIBLE
                    SceneryShotHost.getInstance().attachContainer(this)
                    SceneryShotHost.getInstance().start(DataSource(uri))
                    SceneryShotHost.getInstance().addPlayerEventHandler(PlayerEventHandler(this@apply))
                }
            } else {
                findViewById<FrameLayout>(R.id.previewContainer).run{
                    visibility = View.GONE
                    removeAllViews()
                    // For an unselected card, the shared host is stopped only when it reports a
                    // playback state.
                    if (SceneryShotHost.getInstance().isInPlaybackState()) {
                        SceneryShotHost.getInstance().stop()
                    }
                }
            }
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
        return SceneViewHolder(SceneryItemView(parent.context, ratio)).apply {
            // The listener runs once, just before the view's first draw, and then removes itself.
            OneShotPreDrawListener.add(view, StoreItemSizeTask(view, this@SceneListAdapter))
            view.findViewById<View>(R.id.viewEdge).let {
                it.onClick(250,
                    ItemClickHandler(
                        this@SceneListAdapter,
                        this
                    ),
                    ItemLongClickHandler(
                        this@SceneListAdapter,
                        this
                    )
                )
            }
        }
    }

    /**
     * Both callbacks are nullable; the long-click one returns a Boolean.
     */
    var onItemClickListener: ((item: Resource, view: View, position: Int) -> Unit)? = null
    var onItemLongClickListener: ((item: Resource, view: View, position: Int) -> Boolean)? = null

    /**
     * Keeps the view typed as SceneryItemView so convert can reach selectedBg and the tag
     * drawables directly.
     */
    class SceneViewHolder(val view: SceneryItemView) : BaseViewHolder(view)
}
