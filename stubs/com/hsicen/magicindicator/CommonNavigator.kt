// Stand-in for the MagicIndicator fork's CommonNavigator (com.hsicen.magicindicator, not served): a
// horizontally scrolling row of the adapter's title views with its indicator drawn beneath them.
package com.hsicen.magicindicator

import android.content.Context
import android.database.DataSetObserver
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.hsicen.magicindicator.abs.CommonNavigatorAdapter
import com.hsicen.magicindicator.abs.IPagerIndicator
import com.hsicen.magicindicator.abs.IPagerNavigator
import com.hsicen.magicindicator.abs.IPagerTitleView
import com.hsicen.magicindicator.abs.PositionData

class CommonNavigator(context: Context) : FrameLayout(context), IPagerNavigator {
    private val scrollView = HorizontalScrollView(context).apply {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
    }
    private val content = FrameLayout(context)
    private val titleContainer = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var indicator: IPagerIndicator? = null
    private val positions = ArrayList<PositionData>()
    private var deselected = BooleanArray(0)
    private var currentIndex = 0
    private var scrollPosition = 0
    private var scrollOffset = 0f

    private val observer = object : DataSetObserver() {
        override fun onChanged() = build()
        override fun onInvalidated() = build()
    }

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            if (field === value) return
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            build()
        }

    init {
        content.addView(titleContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        scrollView.addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun build() {
        titleContainer.removeAllViews()
        (indicator as? View)?.let { content.removeView(it) }
        indicator = null
        val adapter = adapter ?: return
        val count = adapter.getCount()
        for (i in 0 until count) {
            val title = adapter.getTitleView(context, i)
            if (title is View) {
                titleContainer.addView(
                    title, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                )
            }
        }
        indicator = adapter.getIndicator(context)
        (indicator as? View)?.let {
            // drawn beneath the titles
            content.addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        deselected = BooleanArray(count)
        currentIndex = if (count == 0) 0 else currentIndex.coerceIn(0, count - 1)
        scrollPosition = currentIndex
        scrollOffset = 0f
        if (count > 0) dispatchSelection(currentIndex)
        requestLayout()
    }

    private fun title(index: Int): IPagerTitleView? = titleContainer.getChildAt(index) as? IPagerTitleView

    /** Selects index once and deselects every other title that is not yet deselected. */
    private fun dispatchSelection(index: Int) {
        val count = titleContainer.childCount
        for (i in 0 until count) {
            if (i == index) continue
            if (!deselected[i]) {
                deselected[i] = true
                title(i)?.onDeselected(i, count)
            }
        }
        deselected[index] = false
        title(index)?.onSelected(index, count)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        positions.clear()
        for (i in 0 until titleContainer.childCount) {
            val v = titleContainer.getChildAt(i)
            var contentLeft = v.left
            var contentRight = v.right
            var contentTop = v.top
            var contentBottom = v.bottom
            if (v is TextView) {
                val textWidth = v.paint.measureText(v.text.toString()).toInt()
                val fm = v.paint.fontMetrics
                val textHeight = (fm.descent - fm.ascent).toInt()
                contentLeft = v.left + v.paddingLeft + (v.width - v.paddingLeft - v.paddingRight - textWidth) / 2
                contentRight = contentLeft + textWidth
                contentTop = v.top + (v.height - textHeight) / 2
                contentBottom = contentTop + textHeight
            }
            positions.add(
                PositionData(v.left, v.top, v.right, v.bottom, contentLeft, contentTop, contentRight, contentBottom)
            )
        }
        indicator?.onPositionDataProvide(positions)
        indicator?.onPageScrolled(scrollPosition, scrollOffset, 0)
        scrollToTitle(scrollPosition, scrollOffset)
    }

    /** Keeps the selected title in the middle of the strip. */
    private fun scrollToTitle(position: Int, offset: Float) {
        if (positions.isEmpty()) return
        val current = positions[position.coerceIn(0, positions.size - 1)]
        val next = positions[(position + 1).coerceIn(0, positions.size - 1)]
        val currentCenter = (current.left + current.right) / 2f
        val nextCenter = (next.left + next.right) / 2f
        val center = currentCenter + (nextCenter - currentCenter) * offset
        scrollView.scrollTo((center - width / 2f).toInt(), 0)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val count = titleContainer.childCount
        if (count == 0) return
        scrollPosition = position
        scrollOffset = positionOffset
        indicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        if (positionOffset != 0f && position + 1 < count) {
            title(position)?.onLeave(position, count, positionOffset, true)
            title(position + 1)?.onEnter(position + 1, count, positionOffset, true)
        } else if (positionOffset == 0f) {
            // settled on a page: every other title fully left, this one fully entered
            for (i in 0 until count) {
                if (i == position) title(i)?.onEnter(i, count, 1f, true) else title(i)?.onLeave(i, count, 1f, true)
            }
        }
        scrollToTitle(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        val count = titleContainer.childCount
        if (count == 0) return
        currentIndex = position.coerceIn(0, count - 1)
        dispatchSelection(currentIndex)
        indicator?.onPageSelected(currentIndex)
    }

    override fun onPageScrollStateChanged(state: Int) {
        indicator?.onPageScrollStateChanged(state)
    }
}
