package album.tasks

import android.view.View
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.dormelia.salad.editor.album.widget.FrameTypeSelectDialog
import com.hjq.toast.ToastUtils

/**
 * Responds to a click on the frame type control. When the activity has a single frame, it shows a
 * toast built from lowerDefFrameName; otherwise it opens FrameTypeSelectDialog on the current
 * frame type, falling back to defaultFrame.
 */
internal class FrameTypeClickListener(
    private val activity: AlbumContainerActivity,
    private val lowerDefFrameName: String,
    private val defaultFrame: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!activity.hasMultipleFrames) {
            ToastUtils.show(
                activity.getString(R.string.album_frame_only, lowerDefFrameName)
            )
        } else {
            FrameTypeSelectDialog.show(
                activity.supportFragmentManager,
                activity.viewModel.frameTypeLive.value ?: defaultFrame
            )
        }
    }
}
