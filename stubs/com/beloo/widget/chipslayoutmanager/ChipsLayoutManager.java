// Stand-in for ChipsLayoutManager's com.beloo.widget.chipslayoutmanager.ChipsLayoutManager (not
// served): lays items out like words in text, left to right and on to the next row (HORIZONTAL) or
// top to bottom and on to the next column (VERTICAL); scrolls along the rows only when enabled.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private int orientation = HORIZONTAL;
    private boolean scrollingEnabled = true;
    private int scrollOffset;
    private int contentExtent;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {
        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setOrientation(int value) {
            orientation = value;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        boolean horizontal = orientation == HORIZONTAL;
        // the extent a row (or column) may fill
        int limit = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int along = 0;
        int across = 0;
        int lineSize = 0;
        // Every item is created, measured and placed on each layout pass, and scrolling only
        // shifts those views, unlike the library, which places just the views in the viewport and
        // recycles the rest as they scroll out.
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view) + margins(view, true);
            int h = getDecoratedMeasuredHeight(view) + margins(view, false);
            int size = horizontal ? w : h;
            if (along > 0 && along + size > limit) {
                across += lineSize;
                along = 0;
                lineSize = 0;
            }
            int left = horizontal ? along : across;
            int top = horizontal ? across : along;
            left += getPaddingLeft() - (horizontal ? 0 : scrollOffset);
            top += getPaddingTop() - (horizontal ? scrollOffset : 0);
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            along += size;
            lineSize = Math.max(lineSize, horizontal ? h : w);
        }
        contentExtent = across + lineSize;
    }

    private int margins(View view, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && orientation == VERTICAL;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, getHeight() - getPaddingTop() - getPaddingBottom(), false);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, getWidth() - getPaddingLeft() - getPaddingRight(), true);
    }

    private int scrollBy(int delta, int visible, boolean horizontal) {
        int max = Math.max(0, contentExtent - visible);
        int target = Math.max(0, Math.min(max, scrollOffset + delta));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        if (horizontal) {
            offsetChildrenHorizontal(-consumed);
        } else {
            offsetChildrenVertical(-consumed);
        }
        return consumed;
    }
}
