package app.editor.bridge

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.feature.editor.EditorFeature
import app.feature.editor.MediaPickerConfig
import app.ffmpeg.FFmpegExecutor
import com.dormelia.salad.core.modle.SceneGroup
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.editor.UnityTestActivity
import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.dormelia.salad.editor.album.AlbumFragment
import com.renbenix.bestel.bridge.BestelUnityBridge

class EditorBridge : EditorFeature {
    override fun startMoviePlan(activity: Activity, moviePlanJson: String) {
        activity.startActivity(Intent(activity, UnityTestActivity::class.java).apply {
            putExtra("movie_plan", moviePlanJson)
        })
    }

    override fun exportVideo(videoPath: String, outPath: String): Boolean {
        return FFmpegExecutor().execute("" + videoPath + " " + outPath)
    }

    override fun openEditor(context: Activity, projectId: String, template: Template, sceneGroup: SceneGroup) {
        val intent = Intent(context, AlbumContainerActivity::class.java)
        intent.putExtra("projectId", projectId)
        intent.putExtra("template", template)
        intent.putExtra("scene", sceneGroup)
        context.startActivity(intent)
    }

    override fun getEditorVersion(): Int = BestelUnityBridge.mCenterController.engine.getConfig().editorVersion

    override fun createEditorFragment(config: MediaPickerConfig): Fragment {
        return AlbumFragment.newInstance(
            config.multiSelect, config.mode, config.requestTag, config.checkStyle, config.previewRect,
            config.onMediaSelected, config.onCompleted, config.onChecked
        )
    }
}
