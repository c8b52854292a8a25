/*
 * Declares the editor feature's operations. It builds an editor Fragment from a MediaPickerConfig,
 * opens a project with its template and scene group, starts a movie plan from a JSON string,
 * exports a video from one path to another and exposes an Int version.
 */
package app.feature.editor

import android.app.Activity
import androidx.annotation.WorkerThread
import androidx.fragment.app.Fragment
import com.dormelia.salad.core.modle.SceneGroup
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.feature_annotation_processor.SaladFeature
import com.dormelia.salad.feature_plugin.ISaladFeature

@SaladFeature(impl = "com.dormelia.salad.editor.EditorFeatureImpl", name = "editor")
interface EditorFeature: ISaladFeature {
    fun createEditorFragment(config: MediaPickerConfig): Fragment

    fun openEditor(context: Activity, projectId: String, template: Template, sceneGroup: SceneGroup)

    fun startMoviePlan(activity: Activity, moviePlanJson: String)

    /**
     * WorkerThread tells lint that this call belongs off the main thread.
     */
    @WorkerThread
    fun exportVideo(videoPath: String, outPath: String):Boolean

    val editorVersion: Int
}
