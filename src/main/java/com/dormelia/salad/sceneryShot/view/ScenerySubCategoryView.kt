/*
 * A vertical list that shows each sub category as a title row followed by a horizontal row of
 * selectable groups, and that slides itself in and out by animating its own translationY. setData
 * marks the groups equal to the given group as selected and refreshes the list. A click travels
 * from ItemView through ItemAdapter and SubCategoryAdapter callbacks to innerItemSelected, which
 * moves the selected flag, rebinds the rows and then calls onItemSelected. expand and collapse
 * share currentAnimator, so starting one cancels the slide still running, and both report the
 * visible height through onUpdate.
 */
package com.dormelia.salad.sceneryShot.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.widgets.NestedScrollableHost
import com.dormelia.salad.sceneryShot.R
import com.dormelia.salad.sceneryShot.adapter.WrapAdapter
import com.dormelia.salad.core.utils.DensityUtils

class ScenerySubCategoryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Changes when expand or collapse is called, not when the animation finishes.
     */
    var isShowing = false
        private set

    private val subCategoryAdapter = SubCategoryAdapter()

    // Gives the last row a bottom margin and clears it on every other row.
    private val subCategoryLayoutManager = object : LinearLayoutManager(context) {
        override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
            super.measureChildWithMargins(child, widthUsed, heightUsed)
            val params = child.layoutParams as LayoutParams
            // The adapter reports two rows per sub, so the last row is always a group list: with 3
            // subs, itemCount is 6 and the last index is 5.
            val lastItem = params.viewAdapterPosition == subCategoryAdapter.itemCount - 1
            if (lastItem) {
                DensityUtils.setMargins(child, null, 0, 0, 0, DensityUtils.dp(16), 15)
            }
            // Rows are recycled, so a view that was once the last row must have its bottom margin
            // cleared here.
            if (!lastItem) {
                DensityUtils.setMargins(child, null, 0, 0, 0, 0, 15)
            }
        }
    }

    /**
     * The flag lives on the group objects that ItemView reads when bound, so only a real change of
     * selection rewrites the flags and rebinds; a repeated click on the same group still reaches
     * onItemSelected.
     */
    private val innerItemSelected: (SceneryShot.Scene.Sub.SsGroup) -> Unit = {
        if (preSelected != it) {
            preSelected?.selected = false
            it.selected = true
            // Rebinding every items row makes each one reset its inner adapter's list and notify
            // it, which redraws the text colours.
            subCategoryAdapter.notifyDataSetChanged()
            preSelected = it
        }
        onItemSelected?.invoke(it)
    }

    var onItemSelected: ((SceneryShot.Scene.Sub.SsGroup) -> Unit)? = null

    /**
     * Groups are compared with != and ==, so equality, not identity, decides whether the selection
     * changed.
     */
    private var preSelected: SceneryShot.Scene.Sub.SsGroup? = null


    init {
        layoutManager = subCategoryLayoutManager
        subCategoryAdapter.onItemSelected = innerItemSelected
        adapter = subCategoryAdapter
        overScrollMode = OVER_SCROLL_NEVER
        addItemDecoration(TitleGapItemDecoration)
    }

    /**
     * Only title rows get an offset: 16dp on the left, plus 8dp on top unless the title sits at
     * adapter position 0.
     */
    object TitleGapItemDecoration : ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: State
        ) {
            if (view is GroupTitleView) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(DensityUtils.dp(16), 0, 0, 0)
                } else {
                    outRect.set(DensityUtils.dp(16), DensityUtils.dp(8), 0, 0)
                }
            }
        }
    }

    private var data: List<SceneryShot.Scene.Sub> = emptyList()

    private var currentAnimator: Animator? = null


    /**
     * Slides from the current translationY up to -measuredHeight in 300ms. onUpdate receives
     * measuredHeight + translationY, which is the part still visible: with a height of 400 and
     * translationY at -100 it passes 300, ending at 0.
     */
    fun collapse(
        onUpdate: ((Float) -> Unit)? = null,
        onEnd: ((ScenerySubCategoryView) -> Unit)? = null
    ) {
        isShowing = false
        // A running expand is cancelled so two animators do not write translationY at the same
        // time.
        currentAnimator?.cancel()
        val animator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, -measuredHeight.toFloat())
            .setDuration(300)
        animator.addUpdateListener {
            val y = it.animatedValue as Float
            onUpdate?.invoke(measuredHeight + y)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Android also calls onAnimationEnd after a cancel, so onEnd runs even when a
                // later expand or collapse interrupts this one.
                onEnd?.invoke(this@ScenerySubCategoryView)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        currentAnimator = animator
        animator.start()
    }

    /**
     * Measures first so measuredHeight is known before layout, then jumps fully above and slides
     * down to 0 in 300ms. Unlike collapse, it always restarts from the hidden position, and
     * onUpdate climbs from 0 to measuredHeight.
     */
    fun expand(
        onUpdate: ((Float) -> Unit)? = null,
        onEnd: ((ScenerySubCategoryView) -> Unit)? = null
    ) {
        isShowing = true
        measure(
            MeasureSpec.makeMeasureSpec(DensityUtils.screenWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(DensityUtils.screenHeight(), MeasureSpec.AT_MOST)
        )
        currentAnimator?.cancel()
        translationY = -measuredHeight.toFloat()
        val animator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, 0f).setDuration(300)
        animator.addUpdateListener {
            val y = it.animatedValue as Float
            onUpdate?.invoke(measuredHeight + y)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke(this@ScenerySubCategoryView)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        currentAnimator = animator
        animator.start()
    }

    /**
     * preSelected is cleared first, so a null selectedGroup leaves no group selected. If several
     * groups equal selectedGroup, all are flagged and the last one becomes preSelected.
     */
    fun setData(
        data: List<SceneryShot.Scene.Sub>,
        selectedGroup: SceneryShot.Scene.Sub.SsGroup? = null
    ) {
        preSelected = null
        // Flattens the groups of every sub into one list so that each flag is set or cleared
        // exactly once.
        data.map { it.ssGroups }
            .fold(ArrayList<SceneryShot.Scene.Sub.SsGroup>()) { acc, list ->
                acc.addAll(list)
                acc
            }.forEach {
                if (it == selectedGroup) {
                    it.selected = true
                    preSelected = it
                } else {
                    it.selected = false
                }
            }
        this.data = data
        subCategoryAdapter.items = data
        subCategoryAdapter.notifyDataSetChanged()
    }

    // Each sub category takes two rows: a title row followed by its horizontal group list.
    class SubCategoryAdapter : Adapter<ViewHolder>() {
        var items: List<SceneryShot.Scene.Sub> = emptyList()

        private val innerItemSelected: (SceneryShot.Scene.Sub.SsGroup) -> Unit = {
            onItemSelected?.invoke(it)
        }

        var onItemSelected: ((SceneryShot.Scene.Sub.SsGroup) -> Unit)? = null


        class TitleHolder(val view: GroupTitleView) : ViewHolder(view)
        class ItemsHolder(val wrapper: ScenerySubCategoryItemsViewWrapper) : ViewHolder(wrapper)

        override fun getItemCount(): Int {
            /**
             * Each sub fills two positions: 3 subs give 6 rows.
             */
            return items.size * 2
        }

        override fun getItemViewType(position: Int): Int {
            // Even positions are titles (type 0) and odd positions are group lists (type 1).
            return if (position % 2 == 0) {
                0
            } else {
                1
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Both rows of a sub map to the same entry: positions 4 and 5 both read items[2].
            val item = items[position / 2]
            if (holder is TitleHolder) {
                holder.view.text = item.name
            } else if (holder is ItemsHolder) {
                // Every items row owns its own inner adapter, so binding swaps that adapter's list
                // to the groups of this sub.
                holder.wrapper.itemsView.itemAdapter.let {
                    it.items = item.ssGroups
                    it.notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                0 -> {
                    TitleHolder(GroupTitleView(parent.context))
                }
                1 -> {
                    val view = ScenerySubCategoryItemsView(parent.context)
                    // Wired once at creation, because recycled holders keep their views and only
                    // their data is rebound.
                    view.itemAdapter.onItemSelected = innerItemSelected
                    ItemsHolder(ScenerySubCategoryItemsViewWrapper(parent.context, view))
                }
                else -> {
                    // Unreachable while getItemViewType returns only 0 or 1.
                    throw IllegalStateException("Are you serious?")
                }
            }
        }

    }

    class GroupTitleView(context: Context) : androidx.appcompat.widget.AppCompatTextView(context) {

        init {
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            textSize = 12f
            setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.scenery_shot_text_scenery_group_title
                )
            )
        }
    }

    @SuppressLint("ViewConstructor")
    class ScenerySubCategoryItemsViewWrapper(
        context: Context,
        val itemsView: ScenerySubCategoryItemsView
    ) : NestedScrollableHost(context) {

        init {
            // The wrapper, not the inner list, is the direct child of the outer RecyclerView, so
            // it carries RecyclerView layout params.
            layoutParams = RecyclerView.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            addView(itemsView)
        }
    }

    class ScenerySubCategoryItemsView(context: Context) : RecyclerView(context) {

        val itemAdapter = ItemAdapter()

        init {
            addItemDecoration(
                gapItemDecoration(
                    DensityUtils.dp(8),
                    0,
                    DensityUtils.dp(8),
                    0
                )
            )
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = itemAdapter
            overScrollMode = OVER_SCROLL_NEVER
        }

        class ItemAdapter : WrapAdapter<View>() {
            var items: List<SceneryShot.Scene.Sub.SsGroup> = emptyList()

            private val innerItemSelected: (SceneryShot.Scene.Sub.SsGroup) -> Unit = {
                onItemSelected?.invoke(it)
            }
            var onItemSelected: ((SceneryShot.Scene.Sub.SsGroup) -> Unit)? = null
            /**
             * The cast holds because createItemView only ever creates ItemView.
             */
            override fun bindItemView(
                view: View,
                holder: DefaultViewHolder<View>,
                position: Int
            ) {
                (view as ItemView).data = items[position]
            }

            override fun createItemView(parent: ViewGroup, viewType: Int): View {
                return ItemView(parent.context, innerItemSelected)
            }

            override fun getItemCount(): Int {
                return items.size
            }

        }

        @SuppressLint("ViewConstructor")
        class ItemView(
            context: Context, onItemSelected: ((SceneryShot.Scene.Sub.SsGroup) -> Unit)? = null
        ) : AppCompatTextView(context) {

            private val normalColor = ContextCompat.getColor(
                context,
                R.color.scenery_shot_text_scenery_group_name
            )
            private val selectedColor =
                ContextCompat.getColor(
                    context,
                    R.color.scenery_shot_text_scenery_group_name_selected
                )

            /**
             * Text and colour follow the group's selected flag at the moment of binding, so a
             * later flag change shows only after a rebind. A null value leaves the old text in
             * place.
             */
            var data: SceneryShot.Scene.Sub.SsGroup? = null
                set(value) {
                    field = value
                    value?.run {
                        text = groupName
                        setTextColor(if (selected) selectedColor else normalColor)
                    }
                }

            init {
                setPadding(DensityUtils.dp(8), DensityUtils.dp(8), DensityUtils.dp(8), DensityUtils.dp(8))
                textSize = 12f
                layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                setOnClickListener {
                    // Relies on data being bound before the view can be clicked.
                    onItemSelected?.invoke(data!!)
                }
            }
        }

    }
}
