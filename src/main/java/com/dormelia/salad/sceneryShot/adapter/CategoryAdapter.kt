/*
 * Binds SceneryShot.Scene items into category rows showing a white edge, icon, name, recommend
 * badge, layer overlay and arrow. A full bind sets the name and starts the icon load, and
 * IconLoadCallback applies the visual state once that load reports back. A partial bind with the
 * payload "refreshState" updates only the state views. Those updates animate the arrow rotation
 * and edge alpha over 200 ms. Items are typed Any and cast, so a non-Scene item throws
 * ClassCastException.
 */
package com.dormelia.salad.sceneryShot.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.sceneryShot.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import e.a.a.a.glide.glide
import e.a.a.a.glide.listener
import e.a.a.a.glide.loadSign
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dormelia.salad.core.utils.DensityUtils

// scenery_shot_category_item
class CategoryAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.scenery_shot_category_item) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        item as SceneryShot.Scene
        bindItem(holder, item, null)
    }

    /**
     * Only the first payload is read, as its string form. Any payload other than "refreshState"
     * leaves the row untouched, and an empty list would throw.
     */
    override fun convert(holder: BaseViewHolder, item: Any, payloads: List<Any>) {
        item as SceneryShot.Scene
        bindItem(holder, item, payloads[0].toString())
    }

    private fun bindItem(
        holder: BaseViewHolder,
        item: SceneryShot.Scene,
        payload: String?,
    ) = holder.run {
        val edgeView = getView<View>(R.id.viewWhiteEdge)
        val iconView = getView<ImageView>(R.id.ivIcon)
        val nameView = getView<TextView>(R.id.tvName)
        val recommendView = getView<ImageView>(R.id.ivRecommend)
        val layerView = getView<ImageView>(R.id.ivLayer)
        val arrowView = getView<ImageView>(R.id.ivArrow)

        // subList
        val hasMore = !item.subList.isEmpty()
        // 选中状态
        val selected = item.selected
        // 展开状态
        val expanding = item.isExpanding

        // Full bind: the state views are set later by IconLoadCallback, not here.
        if (payload == null) {
            nameView.text = item.name
            // 异步加载图片
            iconView.glide().loadSign(item.icon)
                .transform(CenterCrop(), RoundedCorners(DensityUtils.dp(6)))
                .listener(
                    null,
                    IconLoadCallback(edgeView, selected, recommendView, item, layerView, arrowView, hasMore)
                )
                .into(iconView)
        } else if (payload == "refreshState") {

            recommendView.isVisible = item.isRecommended

            // 更新选中状态
            if (selected) {

                // When the row is selected and expanding, the arrow rotates to 180° (up). When it
                // is selected and collapsed, the arrow rotates back to 0°. A selected scene
                // without sub-items only fades its edge in and leaves the layer and arrow as they
                // are.
                if (hasMore && expanding) {
                    // 分类
                    if (layerView.visibility != View.GONE) layerView.visibility = View.GONE
                    if (arrowView.visibility != View.VISIBLE) arrowView.visibility = View.VISIBLE
                    // 箭头向上展开
                    arrowView.animate().rotation(180f).setDuration(200).start()
                } else if (hasMore && !expanding) {
                    // 分类
                    if (layerView.visibility != View.GONE) layerView.visibility = View.GONE
                    if (arrowView.visibility != View.VISIBLE) arrowView.visibility = View.VISIBLE
                    // 箭头向下展开
                    arrowView.animate().rotation(0f).setDuration(200).start()
                }
                edgeView.animate().alpha(1f).setDuration(200).start()
            } else {
                // Unselected: the layer is visible exactly when hasMore is true. The arrow is
                // hidden and its rotation is reset at once, so the next selection starts rotating
                // from 0°.
                if (hasMore) {
                    // 分类
                    if (layerView.visibility != View.VISIBLE) layerView.visibility = View.VISIBLE
                } else {
                    if (layerView.visibility != View.GONE) layerView.visibility = View.GONE
                }
                if (arrowView.visibility != View.GONE) arrowView.visibility = View.GONE
                arrowView.rotation = 0f
                edgeView.animate().alpha(0f).setDuration(200).start()
            }
        }
    }
}
