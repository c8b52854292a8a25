/*
 * Builds one state component per editor UI state, each given the activity's result registry, and
 * adds every component as an observer of the activity lifecycle. The map is fixed once the
 * constructor finishes, and StateChangeHandler looks up the previous and current state's
 * components in it on each transition.
 */
package editor.render.state

import app.editor.preview.CropMode
import app.editor.preview.DefaultMode
import app.editor.preview.ExpandMode
import app.editor.preview.MusicMode
import app.editor.preview.SwapState
import app.editor.preview.UIState
import app.editor.preview.VideoCropMode
import com.dormelia.salad.editor.render.component.BaseStateComponent
import com.dormelia.salad.editor.render.component.ClipStateComponent
import com.dormelia.salad.editor.render.component.CropStateComponent
import com.dormelia.salad.editor.render.component.DefaultStateComponent
import com.dormelia.salad.editor.render.component.ExpandStateComponent
import com.dormelia.salad.editor.render.component.MusicStateComponent
import com.dormelia.salad.editor.render.component.SwapStateComponent
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.dormelia.salad.editor.render.preview.StateViewModel

class ComponentRegistry(val activity: PreviewEditorActivity) {
    val components: Map<UIState, BaseStateComponent>
    var stateViewModel: StateViewModel? = null
    var pendingUpdate = false

    init {
        // There are six entries. CropMode maps to ClipStateComponent and VideoCropMode maps to
        // CropStateComponent. A state that is not a key here has no component, so lookups for it
        // return null.
        components = mapOf(
            DefaultMode to DefaultStateComponent(activity.activityResultRegistry),
            ExpandMode to ExpandStateComponent(activity.activityResultRegistry),
            CropMode to ClipStateComponent(activity.activityResultRegistry),
            SwapState to SwapStateComponent(activity.activityResultRegistry),
            MusicMode to MusicStateComponent(activity.activityResultRegistry),
            VideoCropMode to CropStateComponent(activity.activityResultRegistry)
        )

        // 添加生命周期观察者
        for ((_, value) in components) {
            // Components are registered in map iteration order, and BaseStateComponent must be a
            // lifecycle observer for this call to compile.
            activity.lifecycle.addObserver(value)
        }
    }
}
