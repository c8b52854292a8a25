package editor.album.clip

import android.content.res.Resources
import android.view.View
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.ResourceBoxDialog
import e.m.b.b.p0

/**
 * Routes row clicks: media rows report selection to the dialog, the tip row shows the tip text.
 */
class ItemClickHandler(private val dialog: ResourceBoxDialog) : (View, Int, ListItem) -> Unit {

    override fun invoke(view: View, position: Int, item: ListItem) {
        when(item) {
            is SelectItem -> {
                dialog.onItemSelected?.invoke(dialog, item.item, position)
            }
            is TemplateTipItem -> {
                val albumTemplateTip = R.string.album_template_tip
                p0.Q()
                try {
                    p0.Q()
                    p0.u0(p0.c_3.view.context.resources.getText(albumTemplateTip))
                } catch (e: Resources.NotFoundException) {
                    // fall back to showing the raw resource id
                    p0.u0(albumTemplateTip.toString())
                }
            }
        }
    }
}
