/*
 * Binds MusicItem rows into either a plain MusicItemView or a swipeable SlideMusicItemView, and
 * passes row, use-button and delete-button taps to three nullable callbacks with the item and its
 * adapter position. A full bind goes through convert, which fills in the name, cover and duration
 * and then applies the selection state. A bind whose first payload is "select" only reapplies the
 * selection state, so the name, cover and duration are not rebound. Subclasses supply the cover
 * binding and may turn on slide mode, which is read as each view holder is created. Attaching to a
 * RecyclerView installs this adapter's own layout manager, divider and scroll settings.
 */
package com.dormelia.salad.music.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.widgets.SlideState
import androidx.recyclerview.widget.DividerItemDecoration
import com.dormelia.salad.music.R
import com.dormelia.salad.music.widget.MusicItemView
import com.dormelia.salad.music.widget.SlideMusicItemView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.feature.music.model.MusicItem
import e.a.a.i.slide.SlideStateTracker
import app.common.util.format.formatDuration

abstract class BaseMusicListAdapter : BaseQuickAdapter<MusicItem, BaseViewHolder>(-1) {
    /**
     * Each callback gets the tapped row's item and its current adapter position; while a callback
     * is null, that tap is ignored.
     */
    var onItemClick : ((musicItem : MusicItem, position : Int) -> Unit)? = null
    var onUseClick : ((musicItem : MusicItem, position : Int) -> Unit)? = null
    var onDeleteClick : ((musicItem : MusicItem, position : Int) -> Unit)? = null

    /**
     * Built on first attach and then reused, so every RecyclerView this adapter attaches to gets
     * the same decoration instance; if the drawable cannot be loaded, the decoration keeps its
     * default divider.
     */
    private val dividerDecoration by lazy(LazyThreadSafetyMode.NONE) {
        DividerItemDecoration(context, 1).apply {
            val divider = ContextCompat.getDrawable(context, R.drawable.music_divider_line)
            if (divider != null) {
                setDrawable(divider)
            }
        }
    }

    /**
     * Told about open and close state changes of slide rows through the listener set in convert.
     */
    private val slideStateTracker = SlideStateTracker()

    init {
        // Lets list updates be diffed: rows are matched by id, and RecordDiffCallback decides
        // which changes trigger a rebind.
        setDiffCallback(RecordDiffCallback.instance)
    }

    /**
     * 刷新某条记录的选中状态
     */
    fun selectRecord(record: MusicItem) {
        notifySelectionChanged(record)
    }

    fun notifySelectionAt(position: Int) {
        // Negative positions, including RecyclerView.NO_POSITION, are skipped; the "select"
        // payload sends the row through the payload convert, which only reapplies the selection
        // state.
        if (position < 0) return
        notifyItemChanged(position, "select")
    }

    fun notifySelectionChanged(record: MusicItem) {
        // The lookup uses indexOf, so it relies on MusicItem equality, and only the first match is
        // refreshed; a record that is not in the list does nothing.
        val index = data.indexOf(record)
        if (index < 0) return
        notifyItemChanged(index, "select")
    }

    /**
     * Selected and playing rows scroll the name and show a running play animation; selected rows
     * that are not playing show only the use button; unselected rows hide both the use button and
     * the play icon.
     */
    private fun updateSelectionState(holder: BaseViewHolder, item: MusicItem) {
        val isSelected = item.isSelected
        val isPlaying = item.isPlaying
        val musicItemView = when (val view = holder.itemView) {
            is MusicItemView -> view
            is SlideMusicItemView -> view.item
            else -> return
        }

        if (isSelected && isPlaying) {
            musicItemView.startNameMarquee()
        } else {
            musicItemView.stopNameMarquee()
        }
        musicItemView.useButton.visibility = if (isSelected) View.VISIBLE else View.GONE
        musicItemView.playIcon.visibility = if (isSelected && isPlaying) View.VISIBLE else View.GONE
        val playIcon = musicItemView.playIcon
        // The animation is resumed or paused in a posted runnable, which runs after this bind has
        // returned.
        playIcon.post {
            if (isSelected && isPlaying) {
                playIcon.resumeAnimation()
            } else {
                playIcon.pauseAnimation()
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MusicItem) {
        val musicItemView = when (val view = holder.itemView) {
            is MusicItemView -> view
            is SlideMusicItemView -> view.item
            else -> return
        }

        musicItemView.name.text = item.name
        bindCover(musicItemView.cover, item)
        bindDuration(musicItemView.duration, item)

        when(val view = holder.itemView) {
            is SlideMusicItemView -> {
                // A recycled slide row may still be open from its previous item, so each full bind
                // resets it to closed and replaces its listener, leaving one tracker listener per
                // view; states other than Open and Close are ignored.
                view.setOpen(false, false)
                view.onStateChangeListener = fun (itemView, prevState, curState) {
                    when(curState) {
                        SlideState.Open -> {
                            slideStateTracker.openItem(itemView)
                        }
                        SlideState.Close -> {
                            slideStateTracker.closeItem(itemView)
                        }
                        else -> {}
                    }
                }
            }
        }

        updateSelectionState(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: MusicItem, payloads: List<Any>) {
        // Only the first payload is examined; if it is anything other than "select", the row is
        // left as it was.
        when (payloads.getOrNull(0)?.toString()) {
            "select" -> updateSelectionState(holder, item)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val context = recyclerView.context
        // Replaces any layout manager already set, so smoothScrollToPosition on this list uses the
        // fixed-speed scroller of SmoothLayoutManager.
        recyclerView.layoutManager = SmoothLayoutManager(context)
        recyclerView.addItemDecoration(dividerDecoration)
        recyclerView.setHasFixedSize(true)
        recyclerView.overScrollMode = View.OVER_SCROLL_ALWAYS
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Slide mode is read once per new holder, so changing it only affects holders created
        // afterwards.
        return if (!isSlideMode()) {
            val itemView = MusicItemView(parent.context)
            val holder = BaseViewHolder(itemView)
            itemView.setOnClickListener {
                val position = holder.adapterPosition
                // adapterPosition is -1 during a pending removal, so a click in that window
                // is ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick?.invoke(data[position], position)
            }
            itemView.useButton.setOnClickListener {
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onUseClick?.invoke(data[position], position)
            }
            holder
        } else {
            val itemView = SlideMusicItemView(parent.context)
            val holder = BaseViewHolder(itemView)
            itemView.item.setOnClickListener {
                // The tap listener is on the inner item, whose parent is the slide row; tapping an
                // open row closes it instead of reporting a click.
                val slideItem = it.parent as SlideMusicItemView
                if (slideItem.isOpen) {
                    slideItem.close()
                } else {
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    onItemClick?.invoke(data[position], position)
                }
            }
            itemView.item.useButton.setOnClickListener {
                // The use button sits two levels below the slide row; an open row is closed, and
                // the use callback still fires.
                val slideItem = it.parent.parent as SlideMusicItemView
                if (slideItem.isOpen) {
                    slideItem.setOpen(false, false)
                }
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onUseClick?.invoke(data[position], position)
            }
            itemView.deleteButton.setOnClickListener {
                // Delete closes the row first and then reports the item at the holder's current
                // position.
                val slideItem = it.parent as SlideMusicItemView
                slideItem.close()
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onDeleteClick?.invoke(data[position], position)
            }
            holder
        }
    }

    protected abstract fun bindCover(iconView: ImageView, item : MusicItem)
    
    protected open fun bindDuration(durationView: TextView, item : MusicItem) {
        // A zero duration is not formatted, so the view's existing text is left as it is.
        if (item.duration != 0L) {
            durationView.text = formatDuration(item.duration)
        }
    }

    protected open fun isSlideMode() : Boolean {
        return false
    }

    /**
     * Content equality compares only isSelected and isPlaying, so DiffUtil treats items with the
     * same id and the same two flags as unchanged.
     */
    private class RecordDiffCallback : DiffUtil.ItemCallback<MusicItem>() {

        override fun areItemsTheSame(oldItem: MusicItem, newItem: MusicItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MusicItem, newItem: MusicItem): Boolean {
            return oldItem.isSelected == newItem.isSelected && oldItem.isPlaying == newItem.isPlaying
        }

        companion object {
            /**
             * The callback has no state, so one shared instance serves every adapter.
             */
            val instance = RecordDiffCallback()
        }
    }

    private class SmoothLayoutManager(context: Context, private val scrollSpeed: Float = 100f) : LinearLayoutManager(context) {
        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
            val context = recyclerView.context
            val smoothScroller = SpeedSmoothScroller(context, scrollSpeed)
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }

        private class SpeedSmoothScroller(context: Context, private val speed: Float) : LinearSmoothScroller(context) {

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // LinearSmoothScroller reads this as milliseconds per pixel, so speed works as
                // milliseconds per inch: with the default 100 on a 400 dpi screen, each pixel
                // takes 0.25 ms and a 2000 px scroll lasts about 500 ms.
                return speed / displayMetrics.densityDpi.toFloat()
            }
        }
    }

}
