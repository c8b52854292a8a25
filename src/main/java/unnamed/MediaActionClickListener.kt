/*
 * Runs one dialog callback chosen by the button's action number, then closes the dialog.
 */
package unnamed

import android.view.View
import com.dormelia.salad.core.dialog.MediaDialog

/**
 * The preview's action buttons: 0 locates the media in its album (onCloseCallback), 1 deletes it
 * from the selection (onDismissCallback), 2 closes the preview; each then dismisses the preview.
 */
class MediaActionClickListener(private val action: Int, private val dialog: MediaDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> dialog.onCloseCallback?.invoke()
            1 -> dialog.onDismissCallback?.invoke()
        }
        // The dismiss runs for every action, after the callback, including values other than 0 and
        // 1, which call no callback.
        dialog.dismiss()
    }
}
