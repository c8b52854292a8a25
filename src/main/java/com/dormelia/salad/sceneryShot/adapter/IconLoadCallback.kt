/*
 * Applies a category row's initial selection look once its icon request invokes this callback. It
 * uses the selected and hasMore flags captured when the row was bound, so it reflects the item as
 * it was at that moment. The expanding state is not considered, so the arrow always ends at 0°
 * here.
 */
package com.dormelia.salad.sceneryShot.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import com.dormelia.salad.core.modle.SceneryShot
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target

class IconLoadCallback(
    private val edgeView: View,
    private val selected: Boolean,
    private val recommendView: ImageView,
    private val item: SceneryShot.Scene,
    private val layerView: ImageView,
    private val arrowView: ImageView,
    private val hasMore: Boolean,
) : (Drawable?,
        Any?,
        Target<Drawable>?,
        DataSource?,
        Boolean) -> Boolean {
    override fun invoke(
        p1: Drawable?,
        p2: Any?,
        p3: Target<Drawable>?,
        p4: DataSource?,
        p5: Boolean,
    ): Boolean {
        // Everything is reset first so a recycled row carries no earlier state. The branches below
        // then re-show only what the current item needs.
        edgeView.alpha = if (selected) 1f else 0f
        recommendView.isVisible = item.isRecommended
        if (layerView.visibility != View.GONE) layerView.visibility = View.GONE
        if (arrowView.visibility != View.GONE) arrowView.visibility = View.GONE
        arrowView.rotation = 0f

        // Selected with sub-items shows the arrow. Unselected with sub-items shows the layer.
        // Without sub-items, both stay hidden.
        if (hasMore && selected) {
            // 分类
            if (layerView.visibility != View.GONE) layerView.visibility = View.GONE
            if (arrowView.visibility != View.VISIBLE) arrowView.visibility = View.VISIBLE
        } else if (hasMore && !selected) {
            // 分类
            if (layerView.visibility != View.VISIBLE) layerView.visibility = View.VISIBLE
            if (arrowView.visibility != View.GONE) arrowView.visibility = View.GONE
        }
        return false
    }
}
