/*
 * Reacts to changes in the frame orientation. It updates the activity's frame icon and writes the
 * switch label from the horizontal or vertical string, lowercased for the current locale, then
 * makes the label visible. It then restarts a single coroutine in the activity's lifecycle scope
 * that runs hideFrameSwitchCoroutine.
 */
package album.tasks

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.AlbumContainerActivity
import kotlinx.coroutines.launch
import java.util.Locale

internal class AlbumFrameObserver<T>(private val activity: AlbumContainerActivity) : Observer<T> {
    override fun onChanged(o: T) {
        // A null orientation is ignored entirely, so the icon and label keep their previous state.
        val orientation = o as String?
        if (orientation != null) {
            activity.updateFrameTypeIcon(orientation)
            val frameType =
                if (orientation == "horizontal") activity.getString(R.string.album_frame_horizontal)
                else activity.getString(R.string.album_frame_vertical)
            val frameTypeLowerCase = frameType.lowercase(Locale.getDefault())
            activity.findViewById<TextView>(R.id.ivAlbumFrameSwitch).text =
                activity.getString(R.string.album_frame_switch, frameTypeLowerCase)
            activity.findViewById<TextView>(R.id.ivAlbumFrameSwitch).visibility = View.VISIBLE
            // Cancelling the previous job first means repeated changes restart the hide coroutine
            // rather than run several at once.
            activity.runningJob?.cancel()
            activity.runningJob = activity.lifecycleScope.launch {
                hideFrameSwitchCoroutine(activity)
            }
        }
    }
}
