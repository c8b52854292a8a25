/*
 * Registers the recorder's export listener as both the export and center delegate on the Unity
 * bridge, then serializes the current movie plan to JSON and sends it to Unity's ExportStart
 * handler.
 */
package app.editor.export

import app.codec.MoviePlanManager
import e.a.a.k.engine.RecorderImpl
import com.dormelia.salad.editor.render.export.ExportViewModel
import com.renbenix.bestel.UnityPlayerActivity
import com.renbenix.bestel.bridge.BestelUnityBridge
import com.dormelia.salad.core.utils.DensityUtils
import java.util.Objects

/**
 * 设置导出回调，并把影片方案的JSON发给Unity开始导出
 */
fun ExportViewModel.exportStart() {
    BestelUnityBridge.setupExportDelegate((renderFlow as RecorderImpl).exportListener)
    BestelUnityBridge.setupCenterDelegate((renderFlow as RecorderImpl).exportListener)
    val json = DensityUtils.toJson(MoviePlanManager.instance.moviePlan)
    // Throws NullPointerException before any message is sent when the bridge has no export
    // controller.
    Objects.requireNonNull(BestelUnityBridge.mExportController)
    UnityPlayerActivity.UnitySendMessage("AIExportPlanController", "ExportStart", json)
}
