/*
 * A horizontally scrolling row of image tiles lets the user pick one tile and then tap another to
 * trade their images and labels, and it records each trade as a pair of item indices. The outer
 * view keeps a LinearLayout of SwapItemView children in step with the data list: it reuses,
 * appends or trims tiles in setData and then binds each tile to its item. Each tile tracks one
 * running AnimatorSet in currentAnimator, and forceSetStateToNormal stops it and resets every
 * animated property. A tap on a NORMAL tile makes it SELECTED and sets the others pulsing as
 * TO_SELECTED. A tap on a pulsing tile swaps the two tiles, and a tap on the SELECTED tile cancels
 * the choice. Swaps build up in _swapResult and go to onItemSwappedListener until the next setData
 * clears them.
 */
package com.dormelia.salad.editor.swap

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.editor.preview.AnimProperties
import app.editor.preview.Interpolators
import app.common.AppContextHolder
import e.a.a.a.glide.loadRoundImage
import app.salad.swap.SaladSwapData
import app.salad.swap.SaladSwapResult
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.editor.R

class ImageSwapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * One tile with a main image, a label, a swap icon, a white selection edge and two extra image
     * views that carry an incoming image during a swap.
     */
    class SwapItemView(context: Context) : FrameLayout(context) {

        /**
         * The item currently shown, or null until setData has run.
         */
        val data: SaladSwapData.SaladSwapItem?
            get() = _data
        private var _data: SaladSwapData.SaladSwapItem? = null

        val currentState get() = _currentState
        private var _currentState = ItemState.NORMAL

        /**
         * The edge drawable is mutated so that changing its alpha affects only this tile, not
         * other users of the same resource.
         */
        private val whiteEdge = ContextCompat.getDrawable(
            AppContextHolder.appContext,
            R.drawable.swapper_bg_white_edge
        )!!.mutate()

        /**
         * The one animation this tile owns. Each state change or swap replaces it, and pause,
         * resume and reset act on it.
         */
        private var currentAnimator: AnimatorSet? = null

        init {
            // LinearLayout params are used because every tile is added to the outer view's
            // horizontal LinearLayout.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(DensityUtils.dp(1), 0, DensityUtils.dp(1), 0)
            }
            LayoutInflater.from(context).inflate(
                R.layout.swapper_item_image_swap, this
            )
            findViewById<View>(R.id.viewWhiteEdge).background = whiteEdge
            // Starts hidden and unscaled: no edge, no swap icon, no incoming images.
            forceSetStateToNormal()
        }

        /**
         * AnimatorSet.end() jumps to final values and runs end listeners, so an unfinished swap
         * still commits its target data. The lines after it then restore every property that any
         * animation in this class touches.
         */
        fun forceSetStateToNormal() {
            currentAnimator?.end()
            currentAnimator = null
            _currentState = ItemState.NORMAL
            whiteEdge.alpha = 0
            findViewById<ImageView>(R.id.ivSwap).let {
                it.visibility = View.GONE
                it.alpha = 0f
            }
            findViewById<ImageView>(R.id.ivImage).apply {
                alpha = 1f
                translationY = 0f
            }
            scaleX = 1f
            scaleY = 1f
            arrayOf(
                findViewById<ImageView>(R.id.ivTopAnimImage),
                findViewById<ImageView>(R.id.ivBottomAnimImage)!!
            ).forEach {
                it.visibility = View.GONE
                it.translationY = 0f
                it.alpha = 0f
                it.setImageDrawable(null)
            }
        }

        /**
         * Cancels rather than ends the animation, so that detaching does not jump to final values;
         * it still stops infinite pulses from running with the view off screen.
         */
        override fun onDetachedFromWindow() {
            currentAnimator?.cancel()
            currentAnimator = null
            super.onDetachedFromWindow()
        }

        fun pauseAnim() {
            currentAnimator?.pause()
        }

        fun resumeAnim() {
            currentAnimator?.resume()
        }

        /**
         * Stores the item at once, but the image loads asynchronously; onLoadComplete gets true or
         * false when loadRoundImage reports success or failure.
         */
        fun setData(
            data: SaladSwapData.SaladSwapItem, onLoadComplete: ((isLoaded: Boolean) -> Unit)? = null
        ) {
            this._data = data
            findViewById<TextView>(R.id.tvLabel).text = data.label
            findViewById<ImageView>(R.id.ivImage).loadRoundImage(
                url = data.imagePath,
                onFailed = { onLoadComplete?.invoke(false) },
                onSuccess = { onLoadComplete?.invoke(true) }
            )
        }

        /**
         * Loads the target into the top or bottom helper view first and animates only once that
         * load succeeds. If it fails, the tile shows the target directly and resets after that
         * second load ends. The animation runs for 400 ms over half the main image's height. For
         * example, a 120 px image gives distance 60. With topIn, the main image only fades while
         * the incoming view moves +60. Otherwise both move -60 together.
         */
        fun swapImage(target: SaladSwapData.SaladSwapItem, topIn: Boolean) {
            val targetImageView = findViewById<ImageView>(
                if (topIn) R.id.ivTopAnimImage else R.id.ivBottomAnimImage
            )
            targetImageView.loadRoundImage(
                url = target.imagePath,
                onFailed = {
                    setData(target) {
                        forceSetStateToNormal()
                    }
                },
                onSuccess = {
                    val animSet = AnimatorSet()
                    targetImageView.visibility = View.VISIBLE
                    animSet.interpolator = AccelerateInterpolator(0.8f)
                    animSet.duration = 400L
                    var distance = findViewById<ImageView>(R.id.ivImage).height / 2f
                    if (!topIn) {
                        distance = -distance
                    }
                    val imageViewTopAlpha = ObjectAnimator.ofFloat(
                        findViewById<ImageView>(R.id.ivImage), View.ALPHA, 0f
                    )
                    val imageViewTopTranslation = ObjectAnimator.ofFloat(
                        findViewById<ImageView>(R.id.ivImage), View.TRANSLATION_Y, distance
                    )
                    val animImageTopAlpha = ObjectAnimator.ofFloat(
                        targetImageView, View.ALPHA, 1f
                    )
                    val animImageTopTranslation = ObjectAnimator.ofFloat(
                        targetImageView, View.TRANSLATION_Y, distance
                    )
                    if (topIn) {
                        animSet.playTogether(
                            imageViewTopAlpha, animImageTopAlpha, animImageTopTranslation
                        )
                    } else {
                        animSet.playTogether(
                            imageViewTopAlpha, imageViewTopTranslation,
                            animImageTopAlpha, animImageTopTranslation
                        )
                    }
                    animSet.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            setData(target) {
                                forceSetStateToNormal()
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    animSet.start()
                    currentAnimator = animSet
                }
            )
        }

        /**
         * Only four transitions are handled. Any other pair, including a request for the current
         * state, is ignored.
         */
        @SuppressLint("Recycle")
        fun switchToState(state: ItemState) {
            // Scales down to 0.9 and back (100 ms each way, 200 ms total) while the white edge
            // fades in to full alpha over 200 ms.
            if (_currentState == ItemState.NORMAL && state == ItemState.SELECTED) {
                forceSetStateToNormal()
                _currentState = state
                val animSet = AnimatorSet()
                animSet.interpolator = Interpolators.scaleInterpolator
                val scaleX = ObjectAnimator.ofFloat(
                    this, View.SCALE_X, 0.9f
                )
                val scaleY = ObjectAnimator.ofFloat(
                    this, View.SCALE_Y, 0.9f
                )
                scaleX.repeatMode = ValueAnimator.REVERSE
                scaleX.repeatCount = 1
                scaleX.duration = 100L
                scaleY.repeatMode = ValueAnimator.REVERSE
                scaleY.repeatCount = 1
                scaleY.duration = 100L
                val edgeAnim = ObjectAnimator.ofInt(
                    whiteEdge, AnimProperties.DRAWABLE_ALPHA, 255
                )
                edgeAnim.duration = 200L
                animSet.playTogether(scaleX, scaleY, edgeAnim)
                animSet.start()
                currentAnimator = animSet
            } else if (_currentState == ItemState.NORMAL && state == ItemState.TO_SELECTED) {
                forceSetStateToNormal()
                _currentState = state
                val animSet = AnimatorSet()
                animSet.interpolator = Interpolators.pulseInterpolator
                animSet.duration = 1000L
                findViewById<ImageView>(R.id.ivSwap).visibility = View.VISIBLE
                val imageAnim = ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.ivImage), View.ALPHA, 0.5f
                )
                val iconAnim = ObjectAnimator.ofFloat(
                    findViewById<ImageView>(R.id.ivSwap), View.ALPHA, 1f
                )
                imageAnim.repeatMode = ValueAnimator.REVERSE
                imageAnim.repeatCount = ValueAnimator.INFINITE
                iconAnim.repeatMode = ValueAnimator.REVERSE
                iconAnim.repeatCount = ValueAnimator.INFINITE
                animSet.playTogether(imageAnim, iconAnim)
                animSet.start()
                currentAnimator = animSet
            } else if (_currentState == ItemState.SELECTED && state == ItemState.NORMAL) {
                _currentState = state
                val animSet = AnimatorSet()
                animSet.interpolator = Interpolators.scaleInterpolator
                val scaleX = ObjectAnimator.ofFloat(
                    this, View.SCALE_X, 0.9f
                )
                val scaleY = ObjectAnimator.ofFloat(
                    this, View.SCALE_Y, 0.9f
                )
                scaleX.repeatMode = ValueAnimator.REVERSE
                scaleX.repeatCount = 1
                scaleX.duration = 100L
                scaleY.repeatMode = ValueAnimator.REVERSE
                scaleY.repeatCount = 1
                scaleY.duration = 100L
                val edgeAnim = ObjectAnimator.ofInt(
                    whiteEdge, AnimProperties.DRAWABLE_ALPHA, 0
                )
                edgeAnim.duration = 200L
                animSet.playTogether(scaleX, scaleY, edgeAnim)
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        forceSetStateToNormal()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                animSet.start()
                currentAnimator = animSet
            } else if (_currentState == ItemState.TO_SELECTED && state == ItemState.NORMAL) {
                forceSetStateToNormal()
                _currentState = state
            }
        }
    }

    enum class ItemState {
        NORMAL, SELECTED, TO_SELECTED
    }

    /**
     * The scroll view's only child, which holds every tile in data order.
     */
    private val contentView = LinearLayout(context)
    /**
     * Kept parallel to contentView's children, so itemViews[i] shows data.items[i].
     */
    private val itemViews = mutableListOf<SwapItemView>()
    /**
     * The tile waiting for a partner, or null when nothing is picked.
     */
    private var selectedItem: SwapItemView? = null

    private var data: SaladSwapData = SaladSwapData(
        defaultSelectedIndex = -1, items = emptyList(), defaultSelected = false
    )
    private val _swapResult = mutableListOf<SaladSwapResult.SaladSwapResultItem>()
    /**
     * Wraps the swaps recorded since the last setData, in the order they happened.
     */
    val swapResult get() = SaladSwapResult(_swapResult)

    var onItemSwappedListener: ((swapResultItem: SaladSwapResult.SaladSwapResultItem) -> Unit)? = null

    init {
        contentView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        contentView.orientation = LinearLayout.HORIZONTAL
        contentView.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        addView(contentView)
        overScrollMode = View.OVER_SCROLL_NEVER
        // Stretches the row to at least the viewport width, so CENTER_HORIZONTAL can center a row
        // narrower than the screen.
        isFillViewport = true
    }

    /**
     * Needs prepareItemViews to run first so that itemViews has exactly one tile per item. It
     * writes each item's list position into item.index, which swap results report later.
     */
    private fun bindItemViews() {
        data.items.forEachIndexed { index, item ->
            item.index = index
            val itemView = itemViews[index]
            itemView.forceSetStateToNormal()
            itemView.setData(item)
            itemView.findViewById<ImageView>(R.id.ivImage).setOnClickListener {
                // the image view sits two levels below its item view
                onItemClicked(it.parent.parent as SwapItemView)
            }
            // Default selection uses a 200 ms delay. When defaultSelected is false the tile is
            // only scrolled into view, without a click.
            if (item.index == data.defaultSelectedIndex) {
                selectItem(itemView, data.defaultSelected, 200L)
            }
        }
    }

    /**
     * Tap handling keyed on the tapped tile's own state.
     */
    private fun onItemClicked(itemView: SwapItemView) {
        if (itemView.currentState == ItemState.NORMAL) {
            itemView.switchToState(ItemState.SELECTED)
            selectedItem = itemView
            itemViews.forEach {
                if (it != itemView) {
                    it.switchToState(ItemState.TO_SELECTED)
                }
            }
        } else if (itemView.currentState == ItemState.TO_SELECTED) {
            itemViews.forEach {
                if (it != selectedItem) {
                    it.switchToState(ItemState.NORMAL)
                } else {
                    it.forceSetStateToNormal()
                }
            }
            val pickedItemData = selectedItem?.data
            val swappedItemData = itemView.data
            if (pickedItemData != null && swappedItemData != null) {
                // The tapped tile takes the picked item entering from the bottom helper view, and
                // the picked tile takes the tapped item from the top helper view.
                itemView.swapImage(pickedItemData, topIn = false)
                selectedItem?.swapImage(swappedItemData, topIn = true)
                onItemSwapped(pickedItemData, swappedItemData)
            }
            selectedItem = null
        } else if (itemView.currentState == ItemState.SELECTED) {
            itemViews.forEach {
                it.switchToState(ItemState.NORMAL)
            }
            selectedItem = null
        }
    }

    /**
     * Indices come from item.index, which moves with the item. If items 0 and 1 are swapped and
     * then the tile now showing item 1 is swapped with item 2, the recorded pair uses 1 and 2, the
     * original positions.
     */
    private fun onItemSwapped(
        pickedItem: SaladSwapData.SaladSwapItem,
        swappedItem: SaladSwapData.SaladSwapItem
    ) {
        val saladSwapResultItem = SaladSwapResult.SaladSwapResultItem(
            firstIndex = pickedItem.index,
            secondIndex = swappedItem.index
        )
        _swapResult.add(saladSwapResultItem)
        onItemSwappedListener?.invoke(saladSwapResultItem)
    }

    /**
     * Reuses existing tiles and adds or removes only at the end. For example, with 5 tiles and 3
     * items, the last two are dropped from the list and removeViews(3, 2) removes them from the
     * layout.
     */
    private fun prepareItemViews() {
        val targetCount = data.items.size
        val currentViewCount = itemViews.size
        if (currentViewCount > targetCount) {
            while (itemViews.size > targetCount) {
                itemViews.removeAt(itemViews.lastIndex)
            }
            contentView.removeViews(targetCount, currentViewCount - targetCount)
        } else if (currentViewCount < targetCount) {
            repeat(targetCount - currentViewCount) {
                val itemView = SwapItemView(context)
                itemViews.add(itemView)
                contentView.addView(itemView)
            }
        }
    }

    fun pauseAnim() {
        itemViews.forEach {
            it.pauseAnim()
        }
    }

    fun resumeAnim() {
        itemViews.forEach {
            it.resumeAnim()
        }
    }

    /**
     * Finds the first tile whose item matches on image path, label, paragraphId and resourceId,
     * not by object identity. Returns false when no tile matches.
     */
    fun selectItem(
        data: SaladSwapData.SaladSwapItem, defaultSelected: Boolean = true, delay: Long = 0L
    ): Boolean {
        val itemView = itemViews.find {
            it.data != null && it.data!!.imagePath == data.imagePath && it.data!!.label == data.label &&
                    it.data!!.paragraphId == data.paragraphId && it.data!!.resourceId == data.resourceId
        }
        if (itemView != null) {
            selectItem(itemView, defaultSelected, delay)
        }
        return itemView != null
    }

    /**
     * Clears past swaps and any pending pick, then resizes the tile list before binding, in that
     * order.
     */
    fun setData(data: SaladSwapData) {
        this.data = data
        _swapResult.clear()
        selectedItem = null
        prepareItemViews()
        bindItemViews()
    }

    /**
     * Posted so that the item's left and the view's width come from a completed layout.
     */
    fun selectItem(
        item: SwapItemView, scrollToItem: Boolean = true, delay: Long = 0L
    ) {
        val ivImage = item.findViewById<ImageView>(R.id.ivImage)
        postDelayed({
            // scroll so that the item ends up horizontally centered
            val toScrollX = item.left - (width - item.width) / 2
            val maxX = maxOf(0, toScrollX)
            if (scrollToItem) {
                // Simulates a tap, so the tile goes through the same selection path as a user
                // click.
                ivImage.callOnClick()
                smoothScrollTo(maxX, 0)
            } else {
                scrollTo(maxX, 0)
            }
        }, if (scrollToItem) delay else 0L)
    }
}
