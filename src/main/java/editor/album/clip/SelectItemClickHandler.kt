/*
 * Handles row taps like ItemClickHandler, except that the template tip and any other
 * non-SelectItem row is silently ignored instead of showing a toast.
 */
package editor.album.clip

import android.view.View
import com.dormelia.salad.editor.album.widget.ResourceBoxDialog

class SelectItemClickHandler(private val dialog: ResourceBoxDialog) : (View, Int, ListItem) -> Unit {

    override fun invoke(view: View, position: Int, item: ListItem) {
        when(item) {
            is SelectItem -> {
                dialog.onItemSelected?.invoke(dialog, item.item, position)
            }
            else -> {}
        }
    }
}
