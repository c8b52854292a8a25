/*
 * Permission prompt built from home_dialog_dcim, with the card as its content view. Touching the
 * root view dismisses it. The settings button opens this app's details page in system settings and
 * then dismisses. The close button only dismisses. Both button listeners drop clicks within 500 ms
 * of the last accepted click on the same view.
 */
package com.dormelia.salad.home.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment
import com.dormelia.salad.home.R
import com.google.android.material.card.MaterialCardView

class DCIMPermissionDialog : CoreMaterialDialogFragment() {
    override fun createContentView(): View {
        // requireView throws if this is called before the fragment's view exists.
        return requireView().findViewById<MaterialCardView>(R.id.cardContainer)
    }

    override fun getLayoutId(): Int = R.layout.home_dialog_dcim

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        activity ?: return
        // Any touch that reaches the root view dismisses the dialog; returning true consumes the
        // event.
        view.setOnTouchListener { _, _ ->
            dismiss()
            true
        }
        view.findViewById<AppCompatButton>(R.id.btnPermissionSet).apply {
            setOnClickListener(SettingsClickListener(500, this@DCIMPermissionDialog))
        }
        view.findViewById<AppCompatImageButton>(R.id.btnPermissionClose).apply {
            setOnClickListener(CloseClickListener(500, this@DCIMPermissionDialog))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class SettingsClickListener(throttleMillis: Long, private val dialog: DCIMPermissionDialog) :
        View.OnClickListener {

        override fun onClick(v: View) {
            // The last accepted click time is stored as a view tag. A click at 1000 ms is
            // accepted, one at 1300 ms is ignored without updating the tag, and one at 1600 ms is
            // accepted because 600 > 500.
            val lastClickTime = v.getTag(R.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            if (lastClickTime == null || now - lastClickTime > 500) {
                v.setTag(R.id.last_click_time, now)
                val button = v as AppCompatButton
                val activity = dialog.activity
                if (activity != null) {
                    val intent = Intent()
                    // Starts the system app-details screen for this package, identified by a
                    // "package:" URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", activity.packageName, null)
                    activity.startActivity(intent)
                }

                // Dismisses even when there is no activity to start settings from.
                dialog.dismiss()
            }
        }

    }

    private class CloseClickListener(throttleMillis: Long, private val dialog: DCIMPermissionDialog) :
        View.OnClickListener {

        override fun onClick(v: View) {
            // Same tag-based 500 ms click filter as the settings button.
            val lastClickTime = v.getTag(R.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            if (lastClickTime == null || now - lastClickTime > 500) {
                v.setTag(R.id.last_click_time, now)
                val button = v as AppCompatImageButton
                dialog.dismiss()
            }
        }

    }
}
