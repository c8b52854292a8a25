/*
 * Debounced confirm listener. An accepted click saves the dialog's selectedResolution to
 * SaladSpCache and then dismisses the dialog.
 */
package com.dormelia.salad.core.dialog

import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.core.data.SaladSpCache

class SureClickListener(
    private val debounceMillis: Long = 500L,
    private val dialog: ResolutionDialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long

        if (lastClickTime == null || currentTime - lastClickTime > debounceMillis) {
            view.setTag(R.id.last_click_time, currentTime)

            // Written before dismiss starts the closing animation, so the value is stored right
            // away.
            SaladSpCache.instance.selectResolution = dialog.selectedResolution
            dialog.dismiss()
        }
    }
}
