/*
 * Dialog that lets the user pick one of three resolution items (keys 0, 1, 2), styled from a dark
 * or light ColorConfig chosen by arguments. setupContent wires the listeners, highlights the saved
 * index, fades the backdrop in and slides the container in. Item clicks go through
 * updateSelection, which restyles every item and records selectedResolution. SureClickListener
 * stores that value and calls dismiss, which reverses both animations and calls the base dismiss
 * only after animDuration.
 */
package com.dormelia.salad.core.dialog

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.CoreDialogFragment

class ResolutionDialog : CoreDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(isDark: Boolean, is1080: Boolean): ResolutionDialog {
            // Arguments are attached before returning so the lazy isDark and is1080 can read them
            // later. The keys must match the ones read below.
            val dialog = ResolutionDialog()
            dialog.arguments = Bundle()
            dialog.arguments?.putBoolean("isDark", isDark)
            dialog.arguments?.putBoolean("p1080", is1080)
            return dialog
        }
    }

    /**
     * Read once on first access, which requires arguments to be set. A missing key gives false.
     */
    private val isDark by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean("isDark", false)
    }

    private val is1080 by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean("p1080", false)
    }

    /**
     * Both animators are kept so onDestroyView can cancel them.
     */
    private var resolutionAnimator: ValueAnimator? = null
    private var backgroundAnimator: ValueAnimator? = null

    override fun getLayoutResId(): Int = R.layout.dialog_resolution

    /**
     * Holds the resources for one theme. The selected item uses resolutionBg, resolutionColor and
     * resolutionInfoColor, and every other item uses the Default variants.
     */
    data class ColorConfig(
        @DrawableRes val bg: Int,
        @ColorRes val titleColor: Int,
        @DrawableRes val resolutionBg: Int,
        @DrawableRes val resolutionDefaultBg: Int,
        @ColorRes val resolutionColor: Int,
        @ColorRes val resolutionDefaultColor: Int,
        @ColorRes val resolutionInfoColor: Int,
        @ColorRes val resolutionInfoDefaultColor: Int,
    )

    /**
     * In dark mode, selected and unselected info text share one color, so only the background and
     * the title show the choice.
     */
    private val darkColors =
        ColorConfig(
            R.drawable.bg_dialog_resolution_dark,
            R.color.white_12,
            R.drawable.bg_stroke_resolution_dark,
            R.drawable.bg_stroke_resolution_dark_default,
            R.color.white,
            R.color.white_60,
            R.color.salt_box,
            R.color.salt_box,
        )

    private val lightColors =
        ColorConfig(
            R.drawable.bg_dialog_resolution_white,
            R.color.account_destroy_title,
            R.drawable.bg_stroke_resolution_white,
            R.drawable.bg_stroke_resolution_white_default,
            R.color.account_destroy_title,
            R.color.gray_black_2_60,
            R.color.account_destroy_title,
            R.color.gray_black_2_60,
        )

    private fun getColors() = if (isDark) darkColors else lightColors

    /**
     * Uses ResolutionIndexProvider as the lazy initializer, so the stored index is read from
     * SaladSpCache once and reused for this fragment.
     */
    private val savedResolutionProvider by lazy(LazyThreadSafetyMode.NONE, ResolutionIndexProvider)

    private fun getSavedResolution(): Int = savedResolutionProvider

    data class ItemStr(
        val view: View,
        @StringRes val resolutionTitle: Int,
        @StringRes val resolutionInfo: Int,
    )

    /**
     * Set from the saved index when the fragment is constructed. updateSelection overwrites it and
     * SureClickListener reads it.
     */
    var selectedResolution = getSavedResolution()

    /**
     * Built on first use through requireView, so it must not be touched before the view exists.
     * Key 2 stays in the map even when the p1080 item is hidden.
     */
    private val resolutionItemsProvider by lazy(LazyThreadSafetyMode.NONE) {
        mapOf(
            0 to ItemStr(requireView().findViewById(R.id.p480), R.string.p480, R.string.p480_info),
            1 to ItemStr(requireView().findViewById(R.id.p720), R.string.p720, R.string.p720_info),
            2 to ItemStr(requireView().findViewById(R.id.p1080), R.string.p1080, R.string.p1080_info),
        )
    }

    private fun getResolutionItems(): Map<Int, ItemStr> = resolutionItemsProvider

    override fun dismiss() {
        // Reverses the opening animation instead of closing at once.
        val container = requireView().findViewById<ConstraintLayout>(R.id.resolutionContainer)
        slideOutTop(container)
        val background = requireView().findViewById<FrameLayout>(R.id.resolutionBg).background
        // Only a ColorDrawable background fades; with any other background, only the slide runs.
        if (background is ColorDrawable) {
            backgroundAnimator =
                ValueAnimator.ofArgb(background.color, 0x00000000)
                    .setDuration(animDuration).apply {
                        addUpdateListener { animator ->
                            val color = animator.animatedValue as Int
                            // Uses view? because an update can fire after the view is gone.
                            view?.findViewById<FrameLayout>(R.id.resolutionBg)
                                ?.setBackgroundColor(color)
                        }
                        start()
                    }
        }

        // The base dismiss waits animDuration so the slide and the fade can finish first.
        container.postDelayed({ super.dismiss() }, animDuration)
    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        if (isDark) {
            view.findViewById<ImageView>(R.id.resolutionClose)
                .setImageResource(R.drawable.comm_ic_close_white)
        }
        view.findViewById<ImageView>(R.id.resolutionClose)
            .setOnClickListener(DebouncedDismissClickListener(dialog = this))
        // Tapping the root outside the container dismiss the dialog. The container's no-op
        // listener consumes clicks inside it, so they never reach the root.
        view.setOnClickListener(DismissClickListener(dialog = this))
        view.findViewById<ConstraintLayout>(R.id.resolutionContainer)
            .setOnClickListener(NoOpClickListener)
        view.findViewById<ConstraintLayout>(R.id.resolutionContainer)
            .setBackgroundResource(getColors().bg)
        view.findViewById<TextView>(R.id.resolutionSelectTitle)
            .setTextColor(context?.let { ContextCompat.getColor(it, getColors().titleColor) } ?: 0)
        // 确定
        view.findViewById<Button>(R.id.btnResolutionSure)
            .setOnClickListener(SureClickListener(dialog = this))
        // The item is only hidden; its map entry and click listener remain.
        if (!is1080) {
            view.findViewById<View>(R.id.p1080).visibility = View.GONE
        }
        // 默认选中项
        updateSelection(getSavedResolution(), getResolutionItems()[getSavedResolution()]?.view)
        // 点击
        getResolutionItems().entries.forEach({ item ->
            val itemView = item.value.view
            itemView.setOnClickListener(
                ResolutionItemClickListener(
                    entry = item,
                    dialog = this,
                ),
            )
        })
        // Fades the backdrop from fully transparent to editor_edit_bg_30 over animDuration.
        // dismiss later fades it back from whatever color is current.
        resolutionAnimator =
            ValueAnimator.ofArgb(
                0x00000000,
                context?.let { ContextCompat.getColor(it, R.color.editor_edit_bg_30) } ?: 0,
            )
                .setDuration(animDuration).apply {
                    addUpdateListener { animator ->
                        val color = animator.animatedValue as Int
                        view.findViewById<FrameLayout>(R.id.resolutionBg).setBackgroundColor(color)
                    }
                    start()
                }
        val container = view.findViewById<ConstraintLayout>(R.id.resolutionContainer)
        slideInTop(container)
    }

    override fun getTheme(): Int = R.style.Dialog_Transparent

    override fun getDimAmount(): Float = 0f

    /**
     * Resets every item to the default style and its texts, styles item as selected if it is
     * non-null, then records resolution. Example: a click on the p720 view passes key 1 and that
     * view, so only that view is highlighted and selectedResolution becomes 1.
     */
    fun updateSelection(
        resolution: Int,
        item: View?,
    ) {
        getResolutionItems().entries.forEach({ item ->
            val itemView = item.value
            itemView.view.findViewById<View>(R.id.bg)
                .setBackgroundResource(getColors().resolutionDefaultBg)
            itemView.view.findViewById<TextView>(R.id.resolutionTitle).setTextColor(
                context?.let { ContextCompat.getColor(it, getColors().resolutionDefaultColor) } ?: 0,
            )
            itemView.view.findViewById<TextView>(R.id.info).setTextColor(
                context?.let { ContextCompat.getColor(it, getColors().resolutionInfoDefaultColor) } ?: 0,
            )
            itemView.view.findViewById<TextView>(R.id.resolutionTitle)
                .setText(itemView.resolutionTitle)
            itemView.view.findViewById<TextView>(R.id.info).setText(itemView.resolutionInfo)
        })
        item?.let {
            it.findViewById<View>(R.id.bg).setBackgroundResource(getColors().resolutionBg)
            it.findViewById<TextView>(R.id.resolutionTitle)
                .setTextColor(context?.let { ctx -> ContextCompat.getColor(ctx, getColors().resolutionColor) } ?: 0)
            it.findViewById<TextView>(R.id.info).setTextColor(
                context?.let { ctx -> ContextCompat.getColor(ctx, getColors().resolutionInfoColor) } ?: 0,
            )
        }
        // Set even when item is null, so the recorded index need not match a highlighted view.
        selectedResolution = resolution
    }

    /**
     * Animators are cancelled before the base call so no update listener keeps running for a
     * destroyed view.
     */
    override fun onDestroyView() {
        resolutionAnimator?.cancel()
        backgroundAnimator?.cancel()
        super.onDestroyView()
    }
}
