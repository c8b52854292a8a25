/*
 * Shows a dialog for choosing a "vertical" or "horizontal" frame type and passes the confirmed
 * choice to a view model that is shared with the host activity. The companion `show` puts the
 * starting type into the arguments, and `onViewReady` uses it to pre-select one option and to
 * attach click handlers. `selectVertical` and `selectHorizontal` each call `resetSelection` first,
 * so only one option is highlighted at a time. The current choice is kept only in the `isSelected`
 * flag of the two frame images, and the confirm button reads that flag back.
 */
package com.dormelia.salad.editor.album.widget

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.AlbumSelectManagerViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class FrameTypeSelectDialog : CoreMaterialDialogFragment() {

    /**
     * Scoped to the activity, so the frame type set here can be read by other fragments of the
     * same activity that use this view model.
     */
    private val viewModel by activityViewModels<AlbumSelectManagerViewModel>()
    private val layoutResId: Int = R.layout.album_fragment_frametype_select

    /**
     * Reading this throws when the dialog was created without the `KEY_DEFAULT_FRAME` argument.
     * Use `show` so the argument is always set. The lazy has no locking and is read only from
     * `onViewReady`.
     */
    private val defaultFrameType by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getString(KEY_DEFAULT_FRAME)
            ?: throw IllegalStateException("Not found default frame type")
    }

    companion object {
        private const val KEY_DEFAULT_FRAME: String = "default_frame"

        /**
         * Builds the dialog with `default` stored as its starting frame type, then shows it under
         * the tag "FrameTypeSelect".
         */
        fun show(manager: FragmentManager, default: String) {
            FrameTypeSelectDialog().apply {
                arguments = Bundle().also { it.putString(KEY_DEFAULT_FRAME, default) }
            }.also { dialog -> dialog.show(manager, "FrameTypeSelect") }
        }
    }

    /**
     * Calls `requireView`, so this works only after the dialog's view has been created.
     */
    override fun createContentView(): View = requireView().findViewById<MaterialCardView>(R.id.cardContainer)

    override fun getLayoutId(): Int {
        return layoutResId
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    override fun releaseContent() {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Any touch that reaches the root view closes the dialog, and returning true consumes the
        // event.
        view.setOnTouchListener { v, event ->
            dismiss()
            true
        }
        // Only the exact string "horizontal" pre-selects horizontal. "vertical", or any other
        // value, falls through to vertical.
        if (defaultFrameType == "horizontal") {
            selectHorizontal()
        } else {
            selectVertical()
        }
        // The label and the image of each option share one handler, so tapping either one selects
        // that option.
        val onVerticalClick = { _: View ->
            selectVertical()
        }
        val onHorizontalClick = { _: View ->
            selectHorizontal()
        }
        requireView().findViewById<TextView>(R.id.tvAlbumVertical).setOnClickListener(onVerticalClick)
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameVertical).setOnClickListener(onVerticalClick)
        requireView().findViewById<TextView>(R.id.tvAlbumHorizontal).setOnClickListener(onHorizontalClick)
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameHorizontal).setOnClickListener(onHorizontalClick)


        requireView().findViewById<MaterialButton>(R.id.btnAlbumFrameSelected).setOnClickListener {
            // The result comes from the vertical image alone. Because each select call clears both
            // images before marking one, an unselected vertical image means horizontal was chosen.
            val frameType = if (requireView().findViewById<ImageView>(R.id.ivAlbumFrameVertical).isSelected) "vertical" else "horizontal"
            viewModel.setFrameType(frameType)
            // The limit flag is set together with the frame type, before the dialog closes.
            viewModel.isLimitReached = true
            dismiss()
        }
        requireView().findViewById<ImageButton>(R.id.ibAlbumCloseFrameTypeSelect).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Resets both options, then marks the horizontal image as selected and colours its two labels
     * with the highlight colour.
     */
    private fun selectHorizontal() {
        resetSelection()
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameHorizontal).run {
            isSelected = true
            setImageResource(R.drawable.album_horizontal_selected)
        }
        requireView().findViewById<TextView>(R.id.tvAlbumHorizontal).run {
            // When the fragment has no context the text becomes transparent instead of failing.
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_bg_button_go) }
                ?: Color.TRANSPARENT)
        }
        requireView().findViewById<TextView>(R.id.tvAlbumHorizontalHead).run {
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_bg_button_go) }
                ?: Color.TRANSPARENT)
        }
    }

    /**
     * Same steps as `selectHorizontal`, applied to the vertical image and its two labels.
     */
    private fun selectVertical() {
        resetSelection()
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameVertical).run {
            isSelected = true
            setImageResource(R.drawable.album_vertical_selected)
        }
        requireView().findViewById<TextView>(R.id.tvAlbumVertical).run {
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_bg_button_go) }
                ?: Color.TRANSPARENT)
        }
        requireView().findViewById<TextView>(R.id.tvAlbumVerticalHead).run {
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_bg_button_go) }
                ?: Color.TRANSPARENT)
        }
    }

    /**
     * Clears both `isSelected` flags, puts back the default drawables and gives all four labels
     * the unselected colour. Both select methods depend on this running first.
     */
    private fun resetSelection() {
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameVertical).run {
            isSelected = false
        }
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameHorizontal).run {
            isSelected = false
        }
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameHorizontal).setImageResource(R.drawable.album_horizontal_default)
        requireView().findViewById<ImageView>(R.id.ivAlbumFrameVertical).setImageResource(R.drawable.album_vertical_default)
        requireView().findViewById<TextView>(R.id.tvAlbumHorizontal).run {
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_tab_text_unselected) }
                ?: Color.TRANSPARENT)
        }
        requireView().findViewById<TextView>(R.id.tvAlbumVertical).run {
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_tab_text_unselected) }
                ?: Color.TRANSPARENT)
        }
        requireView().findViewById<TextView>(R.id.tvAlbumHorizontalHead).run {
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_tab_text_unselected) }
                ?: Color.TRANSPARENT)
        }
        requireView().findViewById<TextView>(R.id.tvAlbumVerticalHead).run {
            setTextColor(this@FrameTypeSelectDialog.context?.let { ContextCompat.getColor(it, R.color.music_tab_text_unselected) }
                ?: Color.TRANSPARENT)
        }
    }

    /**
     * Only forwards to the superclass. This class keeps no view references to clear.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
