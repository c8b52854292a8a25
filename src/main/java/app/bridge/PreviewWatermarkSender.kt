/*
 * Sends preview commands to the AIPreviewPlanController target as string messages: watermark
 * toggling, plan updates, pause and stop. Each method sends one message as soon as it is called,
 * and nothing here enforces an order between them.
 */
package app.bridge

import app.components.ComponentHolder
import e.a.a.a.log.AppLog
import com.renbenix.bestel.UnityPlayerActivity

class PreviewWatermarkSender(componentHolder: ComponentHolder) {

  fun setWatermarkEnabled(enabled: Boolean) {
    AppLog.debug("UnityPreviewController", "PreviewWatermark")
    // The message argument is a string, so true is sent as "1" and false as "0".
    UnityPlayerActivity.UnitySendMessage(
        "AIPreviewPlanController",
        "PreviewWatermarkEnable",
        if (enabled) "1" else "0"
    )
  }

  /** Sends the edited plan JSON for the running preview to rebuild from. */
  fun PreviewUpdate(json: String) {
    UnityPlayerActivity.UnitySendMessage("AIPreviewPlanController", "PreviewUpdate", json)
  }

  fun PreviewPause() {
    UnityPlayerActivity.UnitySendMessage("AIPreviewPlanController", "PreviewPause", "")
  }

  fun PreviewStop() {
    UnityPlayerActivity.UnitySendMessage("AIPreviewPlanController", "PreviewStop", "")
  }
}
