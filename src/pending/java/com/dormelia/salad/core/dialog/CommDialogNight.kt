/*
 * Builds a night-colored variant of CommDialog. It first runs the parent's setup and then recolors
 * the container, the texts, the buttons and two further views.
 */
package com.dormelia.salad.core.dialog

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.R
import kotlinx.android.synthetic.main.core_dialog_comm.*

/**
 * Replaced by MaterialAlertDialog
 */
@Deprecated(
    "Replaced by MaterialAlertDialog",
    ReplaceWith("MaterialAlertDialog", "com.dormelia.salad.core.arch.MaterialAlertDialog")
)
class CommDialogNight : CommDialog() {
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // This call must come first, since the parent binds the texts and listeners; the colors
        // set afterwards override the layout's defaults.
        super.initView(view, savedInstanceState)
        container.setBackgroundResource(R.drawable.bg_comm_dialog_night)
        // If the fragment has no context, each color falls back to 0, which is fully transparent.
        tvCommTitle.setTextColor(context?.let { ContextCompat.getColor(it, R.color.white) } ?: 0)
        tvCommMsg.setTextColor(context?.let { ContextCompat.getColor(it, R.color.gray_black_4) } ?: 0)
        btnCancel.setTextColor(context?.let { ContextCompat.getColor(it, R.color.salt_box) } ?: 0)
        btnSure.setTextColor(context?.let { ContextCompat.getColor(it, R.color.medium_purple) } ?: 0)
        v.setBackgroundColor(
            context?.let { ContextCompat.getColor(it, R.color.baltic_sea) } ?: 0)
        v2.setBackgroundColor(
            context?.let { ContextCompat.getColor(it, R.color.baltic_sea) } ?: 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
