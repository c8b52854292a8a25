/*
 * A full-screen overlay that shows a render job's progress. After setup, it listens to a
 * RenderFlowViewModel's LiveData and shows the stage label, a progress circle and a percent text.
 * Upload, download and render progress each pass through the matching ProgressCalculator method,
 * which maps the phase value onto one overall percent. Errors become a toast chosen by exception
 * type, a crash report and the onError callback.
 */
package com.dormelia.salad.editor.render

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import app.render.compress.DownloadStage
import app.render.compress.ExportStage
import app.render.compress.Idle
import app.render.compress.PreProcessStage
import app.render.compress.ProgressCalculator
import app.render.compress.RenderStage
import e.a.a.k.engine.EngineBase
import com.hjq.toast.ToastUtils
import com.dormelia.salad.core.exceptions.DownloadException
import com.dormelia.salad.core.exceptions.PreProcessException
import com.dormelia.salad.core.exceptions.SaveToAlbumException
import com.dormelia.salad.core.exceptions.UploadException
import com.dormelia.salad.core.widgets.magicprogressbar.MagicProgressCircle
import com.dormelia.salad.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RenderProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  companion object {
    private const val TAG = "Render"
  }

  init {

    // Attaches the layout to this view, so the findViewById calls in setup search inside it.
    LayoutInflater.from(context).inflate(R.layout.editor_component_render_progress, this, true)
    setBackgroundColor(ContextCompat.getColor(this.context, R.color.black_deep))
    // 拦截点击，不透传到下层
    setOnClickListener { }
  }

  /**
   * Each call adds another set of observers, which stop with lifecycleOwner. isPreview only picks
   * the toast text for exceptions of no listed type.
   */
  fun <T: EngineBase> setup(
      lifecycleOwner: LifecycleOwner,
      viewModel: RenderFlowViewModel<T>,
      progressCal: ProgressCalculator,
      isPreview: Boolean,
      onError : () -> Unit) {

    val loadingProgressCircle = this.findViewById<MagicProgressCircle>(R.id.editorPbLoading)

    // Starts empty; later values come from the progress observers.
    loadingProgressCircle.setPercent(0F)

    // 渲染阶段
    viewModel.stageData.observe(lifecycleOwner, Observer<RenderStage> { stage ->

      val resId = when (stage) {
        // This when is an expression, so these four stages must cover every RenderStage for it to
        // compile.
        Idle -> R.string.editor_upload
        DownloadStage -> R.string.editor_download
        PreProcessStage -> R.string.editor_pre_process
        ExportStage -> R.string.editor_export
      }

      findViewById<TextView>(R.id.tvEditorStage).setText(resId)
    })

    // 上传进度
    viewModel.uploadProgressData.observe(lifecycleOwner, Observer<Int> { progress ->
      AppLog.debug(TAG, "Upload progress: $progress")
      // The overall percent is divided by 100 for the circle, e.g. 40 gives 0.4, and the same
      // number fills the text.
      val percent = progressCal.preparing(progress)
      loadingProgressCircle.setSmoothPercent(percent / 100f)


      // All three progress texts use the editor_download_progress format with the overall percent.
      findViewById<TextView>(R.id.tvEditorProgress).setText(
          context.getString(R.string.editor_download_progress, percent)
      )


    })

    // 下载进度
    viewModel.downloadProgressData.observe(lifecycleOwner, Observer<Int> { progress ->
        AppLog.debug(TAG, "Download progress: $progress")
        val percent = progressCal.downloading(progress)
        loadingProgressCircle.setSmoothPercent(percent / 100f)

        findViewById<TextView>(R.id.tvEditorProgress).setText(
            context.getString(R.string.editor_download_progress, percent)
        )

    })

    // 核心渲染进度
    viewModel.mainProgressData.observe(lifecycleOwner, Observer<Int> { progress ->
      AppLog.debug(TAG, "Main progress: $progress")
      val percent = progressCal.rendering(progress)
      loadingProgressCircle.setSmoothPercent(percent / 100f)


      findViewById<TextView>(R.id.tvEditorProgress).setText(
          context.getString(R.string.editor_download_progress, percent)
      )

    })

    // 错误处理
    viewModel.errorData.observe(lifecycleOwner, object : Observer<Exception?> {

      override fun onChanged(t: Exception?) {

        // Null is skipped because reset clears the error with null.
        if (t == null) {
          return
        }
        AppLog.error(TAG, "onError:", t)
        // The first matching type picks the toast; only the remaining exceptions depend on
        // isPreview.
        if (t is UploadException) {
          ToastUtils.show(context.getString(R.string.editor_upload_failed))
        } else if (t is DownloadException) {
          ToastUtils.show(context.getString(R.string.editor_download_failed))
        } else if (t is SaveToAlbumException) {
          ToastUtils.show(context.getString(R.string.editor_save_failed))
        } else if (t is PreProcessException) {
          ToastUtils.show(context.getString(R.string.editor_preprocess_failed))
        } else {
          val resId = if (isPreview) {
            R.string.editor_preprocess_failed
          } else {
            R.string.editor_failed
          }
          ToastUtils.show(context.getString(resId))
        }
        // Every non-null error is reported, whichever toast was shown.
        CrashReporter.reportException(t)

        // 回调错误处理
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
          withContext(Dispatchers.Main) {
            onError()
          }
        }
      }
    })
  }

}
