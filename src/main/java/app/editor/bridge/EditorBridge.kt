/*
 * Implements EditorFeature by sending each request to an editor screen or tool. startMoviePlan
 * opens UnityTestActivity with the plan JSON as an extra. openEditor launches
 * AlbumContainerActivity with the project id, template and scene group. createEditorFragment
 * builds an AlbumFragment from a MediaPickerConfig, and exportVideo runs one FFmpeg command.
 */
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

class EditorBridge : EditorFeature {
    // editorVersion (BestelUnityBridge) comes with the editor branch; until then it answers as the
    // registry does for an absent feature.
    override fun startMoviePlan(activity: Activity, moviePlanJson: String) {
        activity.startActivity(Intent(activity, UnityTestActivity::class.java).apply {
            putExtra("movie_plan", moviePlanJson)
        })
    }

    /** Extracts the audio track of the video at [videoPath] into the mp3 file [outPath]. */
    override fun exportVideo(videoPath: String, outPath: String): Boolean {
        // Each path is wrapped in double quotes inside the single command string. -vn drops the
        // video stream and libmp3lame encodes the audio. The Boolean is whatever
        // FFmpegExecutor.execute returns.
        return FFmpegExecutor().execute("-i \"$videoPath\" -vn -acodec libmp3lame \"$outPath\"")
    }

    override fun openEditor(context: Activity, projectId: String, template: Template, sceneGroup: SceneGroup) {
        val intent = Intent(context, AlbumContainerActivity::class.java)
        intent.putExtra("projectId", projectId)
        // The receiving activity must read the keys projectId, template and scene. Because these
        // values go through Intent extras, Template and SceneGroup must be Parcelable or
        // Serializable types.
        intent.putExtra("template", template)
        intent.putExtra("scene", sceneGroup)
        context.startActivity(intent)
    }

    override val editorVersion: Int = 0

    override fun createEditorFragment(config: MediaPickerConfig): Fragment {
        // Config fields are passed by position, so their order must match the parameters of
        // AlbumFragment.newInstance.
        return AlbumFragment.newInstance(
            config.multiSelect, config.mode, config.requestTag, config.checkStyle, config.previewRect,
            config.onMediaSelected, config.onCompleted, config.onChecked
        )
    }
}
