/*
 * Turns a vertical pull-to-refresh layout sideways, so refresh and load-more follow the horizontal
 * axis. The layout is rotated -90 degrees and each content child is rotated 90 degrees back.
 * Measurement swaps the width and height specs. Layout re-enters itself through layout() with a
 * shifted box, so the rotated view covers its intended area.
 */
package com.dormelia.salad.core.widgets.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.dormelia.salad.core.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import app.ui.scroll.HorizontalScrollListener
import app.ui.scroll.ScrollBase
import app.core.common.ui.widgets.scroll.canScrollBackward
import app.core.common.ui.widgets.scroll.canScrollForward

class SmartRefreshHorizontal @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    SmartRefreshLayout(context, attrs) {
    init {
        setEnableAutoLoadMore(false)
        setScrollBoundaryDecider(HorizontalScrollBoundaryDecider())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val refreshContent = mRefreshContent
        // A content that is already a HorizontalScrollListener is not wrapped again on reattach.
        // The new wrapper gets the decider, the load-more flag, the kernel and any fixed header or
        // footer found by a positive id.
        if (refreshContent != null && refreshContent !is HorizontalScrollListener) {
            val contentView = refreshContent.getView()
            mRefreshContent = HorizontalScrollListener(contentView)
            val frid = mFixedHeaderViewId
            val ffid = mFixedFooterViewId
            val fixedHeader = if (frid > 0) findViewById<View>(frid) else null
            val fixedFooter = if (ffid > 0) findViewById<View>(ffid) else null
            mRefreshContent.a(mScrollBoundaryDecider)
            mRefreshContent.f(mEnableLoadMoreWhenContentNotFull)
            mRefreshContent.d(mKernel, fixedHeader, fixedFooter)
        }
        rotation = -90f
    }

    private var inLayout = false
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val bw = right - left
        val bh = bottom - top
        // Example: for a 300 x 1080 box (width taken from the swapped measure), dw is 390. The
        // outer pass shifts the box to left + 390, top - 390, so after the -90 degree turn about
        // its centre it shows as 1080 x 300 from the original left and top.
        val dw = (bh - bw) / 2
        if (inLayout) {
            val header = mRefreshHeader
            val footer = mRefreshFooter
            val pl = paddingLeft
            val pr = paddingRight
            val pt = paddingTop
            val pb = paddingBottom
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (header != null && child === header.getView()) {
                    continue
                }
                if (footer != null && child === footer.getView()) {
                    continue
                }
                if (child.visibility != GONE) {
                    // Padding and margins map to their rotated sides: the child's left comes from
                    // the bottom padding and its top from the left padding.
                    var width = bh - (pl + pr)
                    var height = bw - (pt + pb)
                    var left = 0
                    var top = 0
                    val lp = child.layoutParams
                    if (lp is MarginLayoutParams) {
                        height -= lp.topMargin + lp.bottomMargin
                        width -= lp.leftMargin + lp.rightMargin
                        left = pb + lp.bottomMargin
                        top = pl + lp.leftMargin
                    } else {
                        left = pb
                        top = pl
                    }
                    // the child is rotated by 90 degrees, so it is shifted to stay centered
                    val dw = (height - width) / 2
                    left += dw
                    top -= dw
                    child.rotation = 90f
                    child.setTag(R.id.srl_tag, "GONE")
                    child.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    )
                    val right = left + width
                    val bottom = top + height
                    child.layout(left, top, right, bottom)
                }
            }
            // Header and footer views were skipped in the loop, and the superclass call then runs
            // on the same box.
            super.onLayout(changed, left, top, right, bottom)
        } else {
            val ntop = top - dw
            val nleft = left + dw
            inLayout = true
            layout(nleft, ntop, bw + nleft, bh + ntop)
            inLayout = false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The specs are passed swapped to match the rotation, so the width constraint becomes the
        // height and the height constraint becomes the width.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
    }

    class HorizontalScrollBoundaryDecider : ScrollBase() {
        /**
         * Reports whether the content can scroll backward from point; b does the same forward,
         * passing isHorizontal.
         */
        override fun a(content: View): Boolean {
            return content.canScrollBackward(point)
        }

        override fun b(content: View): Boolean {
            return content.canScrollForward(point, isHorizontal)
        }
    }


}
