/*
 * Routes taps on resource list rows. A SelectItem passes the dialog, its media and the adapter
 * position to the dialog's onItemSelected callback, which does nothing while it is null. The
 * template tip row only shows a toast.
 */
package editor.album.clip

import android.view.View
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.ResourceBoxDialog
import com.hjq.toast.ToastUtils

class ItemClickHandler(private val dialog: ResourceBoxDialog) : (View, Int, ListItem) -> Unit {

    override fun invoke(view: View, position: Int, item: ListItem) {
        when(item) {
            is SelectItem -> {
                dialog.onItemSelected?.invoke(dialog, item.item, position)
            }
            is TemplateTipItem -> {
                ToastUtils.show(R.string.album_template_tip)
            }
        }
    }
}
