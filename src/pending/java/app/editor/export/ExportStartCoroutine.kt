package app.editor.export

import app.codec.MoviePlanManager
import e.a.a.k.engine.RecorderImpl
import com.dormelia.salad.editor.render.export.ExportViewModel
import com.renbenix.bestel.UnityPlayerActivity
import com.renbenix.bestel.bridge.BestelUnityBridge
import lib.util.DensityUtils
import java.util.Objects

/**
 * 设置导出回调，并把影片方案的JSON发给Unity开始导出
 */
fun ExportViewModel.exportStart() {
    // Both delegates are bound to the same pipeline, so renderFlow must be a RecorderImpl here;
    // any other type throws ClassCastException before anything is sent.
    BestelUnityBridge.setupExportDelegate((renderFlow as RecorderImpl).pipelineRef)
    BestelUnityBridge.setupCenterDelegate((renderFlow as RecorderImpl).pipelineRef)
    val json = DensityUtils.toJson(MoviePlanManager.get().moviePlan)
    // Fails fast if the export controller is unset, before the plan is sent to Unity.
    Objects.requireNonNull(BestelUnityBridge.mExportController)
    UnityPlayerActivity.UnitySendMessage("AIExportPlanController", "ExportStart", json)
}
