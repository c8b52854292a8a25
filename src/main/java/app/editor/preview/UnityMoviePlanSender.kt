/*
 * Sends a movie plan JSON string to the Unity preview plan controller through UnitySendMessage.
 * Before that, it fails fast if the view model's render flow is null or not a PlayerImpl, or if
 * the bridge has no preview controller.
 */
package app.editor.preview

import e.a.a.k.engine.PlayerImpl
import e.a.a.a.log.AppLog
import com.dormelia.salad.editor.render.preview.PreviewViewModel
import com.renbenix.bestel.UnityPlayerActivity
import com.renbenix.bestel.bridge.BestelUnityBridge
import java.util.Objects

class UnityMoviePlanSender(val viewModel: PreviewViewModel) : (String) -> Unit {

    override fun invoke(json: String) {
        Objects.requireNonNull(viewModel.renderFlow as PlayerImpl)
        Objects.requireNonNull(BestelUnityBridge.mPreviewController)
        AppLog.debug("UnityPreviewController", "PreviewStartMoviePlan")
        UnityPlayerActivity.UnitySendMessage("AIPreviewPlanController", "PreviewStartMoviePlan", json)
    }
}
