/*
 * Shows a card with two teaching tips and closes when touched. The card container from the binding
 * is the dialog's content. Each tip is one message built from two strings: a white lead-in, then a
 * highlighted button name. A space goes between them only when the default locale is not Chinese.
 * When there is no context, both strings fall back to empty and the color to 0.
 */
package com.dormelia.salad.music.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment
import com.dormelia.salad.core.span.Span
import com.dormelia.salad.music.R
import com.dormelia.salad.music.databinding.MusicTeachingDialogBinding
import com.dormelia.salad.core.utils.DensityUtils
import java.util.Locale

class TeachingDialog : CoreMaterialDialogFragment() {

    override fun createContentView(): View = binding.cardContainer

    override fun getLayoutId() = -1

    val binding: MusicTeachingDialogBinding by lazy(LazyThreadSafetyMode.NONE) {
        MusicTeachingDialogBinding.inflate(layoutInflater)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Returning true consumes the touch, so any touch on this view dismisses the dialog.
        view.setOnTouchListener { _, _ ->
            dismiss()
            true
        }
        binding.tvTips1.text = DensityUtils.buildMessage(context) {
            append(context?.getString(R.string.music_teaching_tips_1) ?: "")
            // Each color assignment follows an append: white for the tip, the strong tips color
            // for the button name.
            color = context?.let { ContextCompat.getColor(it, R.color.white) } ?: 0
            addSpaceIfNotChinese()
            append(context?.getString(R.string.music_teaching_share_button) ?: "")
            color =
                context?.let { ContextCompat.getColor(it, R.color.music_strong_teaching_tips) } ?: 0

        }
        binding.tvTips2.text = DensityUtils.buildMessage(context) {
            append(context?.getString(R.string.music_teaching_tips_2) ?: "")
            color = context?.let { ContextCompat.getColor(it, R.color.white) } ?: 0
            addSpaceIfNotChinese()
            append(context?.getString(R.string.music_teaching_copy_link) ?: "")
            color =
                context?.let { ContextCompat.getColor(it, R.color.music_strong_teaching_tips) } ?: 0

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState) ?: binding.root
    }

    private fun Span.addSpaceIfNotChinese() {
        // Only the language is compared. zh_TW matches "zh" and gets no space, while en_US gets
        // one.
        if (Locale.getDefault().language != Locale.CHINA.language) {
            append(" ")
        }
    }

}
