/*
 * Handles the album start button. It ignores clicks that come within 500 ms of the last accepted
 * one, then resets the toast strategy's showing flag and reports whether the view model allows
 * jumping. When it does, it packs the project id, template, scene group, selected media and frame
 * type into a Bundle and starts PreviewEditorActivity. It then fills in the shared statistic model
 * and reports the start and size events.
 */
package album.tasks

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.hjq.toast.ToastUtils
import advance.statistic.AdvanceStatistic

internal class DebouncedClickListener(
    initialTime: Long,
    private val activity: AlbumContainerActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        // The last accepted click time is stored as a tag on the view itself, so each view
        // debounces on its own.
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long

        // Only accepted clicks update the tag. Clicks at 1000, 1300 and 1600 ms give 300 (ignored)
        // and then 600 (accepted), both measured from 1000.
        if (lastClickTime == null || currentTime - lastClickTime > 500) {
            view.setTag(R.id.last_click_time, currentTime)

            // Resume the paused toast handler
            synchronized(ToastUtils::class.java) {
                ToastUtils.checkToastState()
                val handler = ToastUtils.strategy
                if (handler.showing) {
                    handler.showing = false
                    handler.sendEmptyMessage(3)
                }
            }

            // Read once, so the reported "trueclick" or "falseclick" always matches the branch
            // taken below.
            val canJump = activity.viewModel.canJump()
            AdvanceStatistic.apply {
                reportElementAction(
                    "album_page_start",
                    mapOf(
                        "content_id" to activity.template.id,
                        "action" to if (canJump) "trueclick" else "falseclick"
                    )
                )
            }
            if (canJump) {
                val medias = activity.viewModel.selectedMedias
                val projectId = activity.projectId
                val template = activity.template
                val frameType =
                    activity.viewModel.frameTypeLive.value ?: activity.template.effectFrame.first()

                val sceneGroup = activity.sceneGroup

                val data = Bundle().apply {
                    putString("projectId", projectId)
                    putSerializable("template", template)
                    putSerializable("scene", sceneGroup)
                    putParcelableArrayList(
                        "images",
                        ArrayList<MediaStoreMedia>(medias.size).apply { addAll(medias) })
                    putString(
                        "frame_type",
                        frameType
                    )
                }
                Intent(activity, PreviewEditorActivity::class.java).apply {
                    putExtras(data)
                }.let { activity.startActivity(it) }

                AdvanceStatisticModel.get().apply {
                    frameSize =
                        if (activity.viewModel.frameTypeLive.value == "horizontal") "horizontal" else "vertical"
                    // Left as an empty string when no media is selected.
                    firstMediaDate = medias.firstOrNull()?.dateAddedTimestamp?.toString() ?: ""
                }
                AdvanceStatisticModel.get()
                    .reportAction("click_start")
                AdvanceStatistic.apply {
                    reportElementAction(
                        "album_page_Size",
                        mapOf(
                            "sub_element_id" to activity.projectId,
                            "page" to "template_album_page",
                            "content_id" to if (activity.viewModel.isLimitReached) "select" else "unselect",
                            "action" to if (activity.viewModel.frameTypeLive.value == "horizontal") "across_success" else "vertical_success"
                        )
                    )
                }
            }
        }
    }
}
