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
import com.common.ui.ext.currentLocale
import com.common.ui.ext.renderText
import java.util.Locale

class TeachingDialog : CoreMaterialDialogFragment() {

    override fun createContentView(): View = binding.cardContainer

    override val layoutId = -1

    val binding: MusicTeachingDialogBinding by lazy(LazyThreadSafetyMode.NONE) {
        MusicTeachingDialogBinding.inflate(layoutInflater)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Any touch on the outer view closes the dialog and consumes the event.
        view.setOnTouchListener { _, _ ->
            dismiss()
            true
        }
        binding.tvTips1.renderText {
            // With no context the text falls back to empty and the colour to 0, so the span still
            // builds.
            append(context?.getString(R.string.music_teaching_tips_1) ?: "")
            // The colour is set after the append, so the styling order must stay text then colour.
            foregroundColor = context?.let { ContextCompat.getColor(it, R.color.white) } ?: 0
            addSpaceIfNotChinese()
            append(context?.getString(R.string.music_teaching_share_button) ?: "")
            foregroundColor =
                context?.let { ContextCompat.getColor(it, R.color.music_strong_teaching_tips) } ?: 0

        }
        binding.tvTips2.renderText {
            append(context?.getString(R.string.music_teaching_tips_2) ?: "")
            foregroundColor = context?.let { ContextCompat.getColor(it, R.color.white) } ?: 0
            addSpaceIfNotChinese()
            append(context?.getString(R.string.music_teaching_copy_link) ?: "")
            foregroundColor =
                context?.let { ContextCompat.getColor(it, R.color.music_strong_teaching_tips) } ?: 0

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (super.onCreateView(inflater, container, savedInstanceState) == null) {
            rootView = binding.root
        }
        return rootView
    }

    private fun Span.addSpaceIfNotChinese() {
        // Only the language is compared, so any Chinese locale skips the space. For example,
        // English gets a space before the highlighted button text, while Chinese text joins
        // directly.
        if (currentLocale().language != Locale.CHINA.language) {
            append(" ")
        }
    }

}
