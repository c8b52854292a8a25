/*
 * Watches a LiveData value and recolors the start button each time it changes. The button is
 * highlighted when the view model's canJump() is true and uses the default background otherwise.
 */
package album.tasks

import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.Observer
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.AlbumContainerActivity

internal class AlbumCountObserver<T>(private val activity: AlbumContainerActivity) : Observer<T> {
    override fun onChanged(o: T) {
        val num = o as Int?
        if (activity.viewModel.canJump()) {
            activity.findViewById<AppCompatImageButton>(R.id.btnAlbumStart)
                .setBackgroundResource(R.drawable.album_startbtn_highlight)
        } else {
            activity.findViewById<AppCompatImageButton>(R.id.btnAlbumStart)
                .setBackgroundResource(R.drawable.album_startbtn_default)
        }
    }
}
