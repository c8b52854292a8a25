/*
 * Recolours the detailMake button of the given CouponDialog after every edit of the watched text;
 * only afterTextChanged acts, and the other two TextWatcher callbacks are empty. Only the text
 * colour changes here, and the button's enabled state is not touched.
 */
package app.setting.coupon

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.dormelia.salad.setting.CouponDialog
import com.dormelia.salad.setting.R
import com.google.android.material.button.MaterialButton

/**
 * Shows the make button in full white only while the trimmed code has 1 to 12 characters.
 */
class CouponDialogTextWatcher(val dialog: CouponDialog) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable skips the update; trimming means "  ab " counts as length 2, and input
        // of only spaces counts as 0 and takes the dim branch.
        s?.trim()?.apply {
            if (this.length in 1..12) {
                // requireView() throws if the dialog has no view, so edits must only arrive while
                // that view exists; if context is null, colour 0 is used instead of a resource
                // colour.
                dialog.requireView().findViewById<MaterialButton>(R.id.detailMake).setTextColor(
                    dialog.context?.let {
                        ContextCompat.getColor(
                            it, R.color.white
                        )
                    } ?: 0
                )
            } else {
                // Lengths 0 and 13 or more land here, e.g. a 13-character code gets the dimmer
                // white_50.
                dialog.requireView().findViewById<MaterialButton>(R.id.detailMake).setTextColor(
                    dialog.context?.let {
                        ContextCompat.getColor(
                            it, R.color.white_50
                        )
                    } ?: 0
                )
            }

        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
