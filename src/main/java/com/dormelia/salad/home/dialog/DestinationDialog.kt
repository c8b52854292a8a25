/*
 * Shows a full-screen destination picker. The host sets cityNames, optional cityTags and
 * locationCallback before showing it, and setupContent lays the names out as non-scrolling
 * horizontal chips. A chip click stores selectedPosition and enables the confirm button.
 * Confirming looks up the name at that position and its tag, hands all three to the callback, then
 * dismisses. dismiss is overridden, so each close path (close icon, confirm or outside tap) first
 * runs slideOutTop on the card and only closes the fragment after animDuration.
 */
package com.dormelia.salad.home.dialog

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.common.ui.ext.dp as px
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.dormelia.salad.home.R

/**
 * 首页目的地选择弹窗
 *
 */
class DestinationDialog : CoreDialogFragment() {

    /**
     * Index into cityNames of the chosen chip, -1 until the user picks one; the confirm button
     * stays disabled while no chip has been clicked, so the lookup on confirm only runs after a
     * position has been stored.
     */
    var selectedPosition = -1

    //地址标签集合
    var cityTags = hashMapOf<String, String>()

    //地址集合
    var cityNames: List<String> = arrayListOf()

    private val adapter by lazy {
        CoreAdapter<String>(R.layout.home_item_location).apply {
            // Both branches set a background because recycled rows keep whatever was set last; for
            // example, after the third chip is clicked, only position 2 gets the select drawable
            // and every other row is reset to unselect.
            convertListener = { item, holder ->
                holder.setText(R.id.tvLocation, item)
                //显示选择UI，其他Item不显示
                val isSelectUI = selectedPosition == holder.layoutPosition
                if (isSelectUI) {
                    holder.itemView.setBackgroundResource(R.drawable.home_shape_location_select)
                }
                if (!isSelectUI) {
                    holder.itemView.setBackgroundResource(R.drawable.home_shape_location_unselect)
                }
            }
            addChildClickViewIds(R.id.tvLocation)
            // The full rebind after storing the position is what removes the highlight from the
            // previously selected chip.
            childClickListener = { _, position, _ ->
                selectedPosition = position
                val btnLocation = requireView().findViewById<AppCompatButton>(R.id.btnLocation)
                btnLocation.isEnabled = true
                this.notifyDataSetChanged()
            }
        }
    }

    //选中了目的地以后回调位置、标签和地址
    var locationCallback: ((position: Int, tag: String, name: String) -> Unit)? = null

    override fun getLayoutResId() = R.layout.home_dialog_location

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        // The chip layout manager is built from the activity, so setup stops here when the
        // fragment is detached.
        if (activity == null) return
        val cl = view.findViewById<ConstraintLayout>(R.id.clHomeDest)
        bottomIn(cl)

        val rvLocation = view.findViewById<RecyclerView>(R.id.rvLocation)
        val layoutManager = ChipsLayoutManager.newBuilder(activity)
            .setScrollingEnabled(false) // 禁止滚动，横向排列
            .setOrientation(ChipsLayoutManager.HORIZONTAL).build()
        rvLocation.layoutManager = layoutManager
        rvLocation.addItemDecoration(
            SpacingItemDecoration(
                8.px,
                16.px
            )
        )
        rvLocation.adapter = adapter
        val btnLocation = view.findViewById<AppCompatButton>(R.id.btnLocation)
        //默认不能点击
        btnLocation.isEnabled = false
        // The adapter gets a copy of cityNames, so the names must be assigned before the view is
        // created, while the confirm handler reads cityNames directly.
        adapter.setNewInstance(cityNames.toMutableList())

        view.findViewById<AppCompatImageButton>(R.id.ivLocationClose).safeClick {
            dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btnLocation).safeClick {
            val cityName = cityNames.get(selectedPosition)
            val cityTag = cityTags.get(cityName) ?: ""
            locationCallback?.invoke(
                selectedPosition, cityTag, cityName
            )
            //延时关闭弹窗
            dismiss()
        }
        //点击外面隐藏
        view.findViewById<FrameLayout>(R.id.flHomeDest).safeClick {
            dismiss()
        }
        //点击内部不隐藏
        cl.safeClick {

        }

    }

    /**
     * The real dismissal is posted on the card after animDuration, so the view stays attached
     * while slideOutTop runs on it.
     */
    override fun dismiss() {
        val cl = requireView().findViewById<ConstraintLayout>(R.id.clHomeDest)
        slideOutTop(cl)
        //动画结束dismiss
        cl.postDelayed({ super.dismiss() }, animDuration)
    }

    override fun onDestroyView() {
        // Drops the host's lambda so the fragment no longer references it once its view is gone.
        locationCallback = null
        super.onDestroyView()
    }

    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the same full-screen style that getTheme returns.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }
}
