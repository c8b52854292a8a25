/*
 * Sends stop and clear-cache commands to the AIExportPlanController target by calling
 * UnitySendMessage; each call passes an empty argument string.
 */
package app.bridge

import app.components.ComponentHolder
import com.renbenix.bestel.UnityPlayerActivity

class BridgeStub(componentHolder: ComponentHolder) {
    fun ExportStop() = UnityPlayerActivity.UnitySendMessage("AIExportPlanController", "ExportStop", "")

    fun ExportClearCache() = UnityPlayerActivity.UnitySendMessage("AIExportPlanController", "ExportClearCache", "")
}
