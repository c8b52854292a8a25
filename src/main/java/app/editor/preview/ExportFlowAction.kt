/*
 * Runs the export hand-off from the preview screen as one coroutine on the activity's lifecycle
 * scope on the main thread. It first reports analytics: whether any scene group was replaced, how
 * many original slots now hold another group, and the selected resolution. It then prepares the
 * project on the IO dispatcher and waits for that to finish. Only after that does it detach the
 * Unity player view, dismiss the loading dialog and copy the preview's music trim and fade
 * settings into the intent. Last, it starts the export screen and finishes the preview activity.
 */
package app.editor.preview

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import advance.statistic.AdvanceStatistic
import androidx.lifecycle.lifecycleScope
import app.codec.MoviePlanManager
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.render.SaladUnityPlayer
import com.dormelia.salad.editor.render.export.ExportActivity
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExportFlowAction(
    private val activity: PreviewEditorActivity,
    private val loading: SaladLoadingDialog?,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val originGroupIds = MoviePlanManager.instance.originSceneGroups.map { it.groupId }
            val currentGroupIds =
                MoviePlanManager.instance.moviePlan.moviePlan.paragraphs.flatMap {
                    it.resources.map {
                        it.sceneGroupId
                    }
                }
            // This is true only when some current scene group id is missing from the original ids.
            // For example, origin [a, b] and current [a, c] gives true. Dropping or reordering
            // groups does not count as a modification.
            val isModify = !( originGroupIds.containsAll( currentGroupIds))
            AdvanceStatistic.reportElementAction("edit_output_scene_success",
                mapOf(
                    "sub_element_id" to activity.projectId,
                    "page" to "template_edit_page",
                    "content_id" to if (!isModify) "Notupdate" else "Update",
                ).let {
                    // Only a modified export adds an "action" entry holding the current scene
                    // group id. An unmodified one keeps just the three base entries.
                    if (isModify){
                        return@let it.plus(mapOf("action" to activity.sceneGroup.id))
                    }else{
                        return@let it
                    }
                })
            // 被替换的场景数/场景总数
            MoviePlanManager.instance.let { manager ->
                "${
                    manager.originSceneGroups.count {
                        it.groupId != manager.moviePlan.moviePlan.paragraphs[it.paragraphIndex].resources[it.resourceIndex].sceneGroupId
                    }
                }/${
                    manager.originSceneGroups.size
                }"
            }.let {
                // The action value is the replaced/total string built above. For example, 2 of 5
                // original slots now holding a different group id gives "2/5". That count indexes
                // paragraphs and resources by each origin's stored paragraphIndex and
                // resourceIndex, so those indices must still be in range of the current plan.
                AdvanceStatistic
                    .reportElementAction("edit_output_scene_success_distribution", mapOf(
                        "sub_element_id" to activity.projectId,
                        "page" to "template_edit_page",
                        "action" to it
                    ))
            }

            // 保存埋点
            AdvanceStatistic.reportElementAction("edit_page_output_save",  mapOf(
                "sub_element_id" to activity.projectId,
                "page" to "template_edit_page",
                "content_id" to activity.template.id,
                "action" to  when(SaladSpCache.selectResolution){
                    // Values 0, 1 and 2 report 480P, 720P and 1080P. Any other value is reported
                    // as 480P.
                    0 -> "480P_click"
                    1 -> "720P_click"
                    2 -> "1080P_click"
                    else -> "480P_click"
                }
            ))
            // The current page is stored as lastPage before the click_output action is reported.
            AdvanceStatisticModel.get().lastPage = AdvanceStatisticModel.get().getCurrentPage()
            AdvanceStatisticModel.get().reportAction("click_output")


            // prepareProject runs off the main thread. The coroutine resumes on Main only after it
            // returns, so the view removal and activity switch below always follow it.
            withContext(Dispatchers.IO) {
                activity.viewModel.prepareProject(activity.projectId)
            }
            val container =
                activity.findViewById<FrameLayout>(R.id.editorContainerPreviewUnity)
            // If the container is not found, the safe call skips removal and the flow continues.
            container?.removeView(SaladUnityPlayer.getInstance())
            loading?.dismiss()
            val previewPlayerMgr = activity.previewViewModel.previewPlayerMgr
            // The export screen receives the preview's trimmed start and end times and its head
            // and tail fade durations, so it gets the same audio window the user previewed.
            val musicConfig = ExportActivity.ExportMusicConfig(
                previewPlayerMgr.timeRange.startTime,
                previewPlayerMgr.timeRange.endTime,
                previewPlayerMgr.fadeConfig.headFadeDuration,
                previewPlayerMgr.fadeConfig.tailFadeDuration,
            )

            activity.startActivity(Intent(
                activity,
                ExportActivity::class.java
            ).apply {
                // ExportActivity reads these extras by these exact keys: "projectId", "template",
                // "frame_type", "scene" and "music_config".
                putExtras(Bundle().apply {
                    putString("projectId", activity.projectId)
                    putSerializable("template", activity.template)
                    putString("frame_type", activity.frameType)
                    putSerializable("scene", activity.sceneGroup)
                    putParcelable("music_config", musicConfig)
                })
            })
            // The fade pair is set once after startActivity and again after finish, so both the
            // launch and the closing of this activity use it.
            activity.overridePendingTransition(
                R.anim.fade_in,
                R.anim.fade_out,
            )
            activity.finish()
            activity.overridePendingTransition(
                R.anim.fade_in,
                R.anim.fade_out,
            )
        }
    }
}
