/*
 * Drives one render job for an editor screen. initialize builds the engine through the subclass
 * and stores the project inputs. prepareMoviePlan switches to the download stage and starts
 * runRender on an IO coroutine, which fetches the plan's remote files and then hands over to the
 * subclass's startRender. Progress, stage and errors go out through LiveData pairs that a view
 * observes. reset returns them to idle, and cleanupExport stops downloads and frees the engine.
 */
package com.dormelia.salad.editor.render

import android.app.Application
import android.content.Context
import androidx.annotation.CallSuper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.config.AppConfig
import app.download.DownloadListener
import app.download.UrlDownloader
import app.download.UrlItem
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import advance.statistic.AdvanceStatistic
import app.editor.api.ProjectApi
import app.render.compress.DownloadStage
import app.render.compress.Idle
import app.render.compress.RenderStage
import app.codec.MoviePlanManager
import e.a.a.k.engine.EngineBase
import com.dormelia.salad.core.modle.SceneGroup
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class RenderFlowViewModel<T : EngineBase>(application : Application): AndroidViewModel(application) {

  val editorService: ProjectApi = AppConfig.retrofit().create(ProjectApi::class.java)

  /**
   * Built by createRenderFlow in initialize; it is lateinit, so reading it before initialize
   * throws, which is why cleanupExport checks isInitialized.
   */
  lateinit var renderFlow: T
  lateinit var template: Template
  lateinit var frameType : String


  lateinit var sceneGroup: SceneGroup


  /**
   * Apart from reset setting it to zero, this class does not write it, so upload progress comes
   * from subclasses.
   */
  val uploadProgress = MutableLiveData<Int>()
  val uploadProgressData : LiveData<Int> = uploadProgress

  val downloadProgress = MutableLiveData<Int>()
  val downloadProgressData: LiveData<Int> = downloadProgress

  /**
   * Holds the last failure from runRender; reset clears it to null, which the RenderProgress
   * observer skips.
   */
  val error = MutableLiveData<Exception?>()
  val errorData: LiveData<Exception?> = error

  val stage = MutableLiveData<RenderStage>()
  val stageData: LiveData<RenderStage> = stage

  val mainProgress = MutableLiveData<Int>()
  val mainProgressData: LiveData<Int> = mainProgress



  /**
   * Takes the projectId passed to initialize and is sent as sub_element_id by reportEvent.
   */
  var subElementId: String = ""

  val tracker = UrlDownloader()

  /**
   * 进行一些初始化操作
   */
  fun initialize(context: Context, projectId: String,
                 template: Template, frameType: String,
                 sceneGroup: SceneGroup) {
    // Must run before any use of renderFlow; each call replaces it with a newly created one.
    renderFlow = createRenderFlow()
    renderFlow.context = context

    this.sceneGroup = sceneGroup
    this.template = template
    this.subElementId = projectId
    this.frameType = frameType
  }

  abstract fun createRenderFlow() : T

  @CallSuper
  open fun prepareMoviePlan(moviePlanResponse: MoviePlanResponse) {


    // 重置字幕
    MoviePlanManager.instance.moviePlan.moviePlan.subtitles = MoviePlanResponse.MoviePlan.Subtitles()

    // Start time for the TEMPLATE_PREPARE_DONE report, whose consume value is the elapsed
    // milliseconds, e.g. a start at 1000 and an end at 4500 gives "3500".
    val startCalendar = System.currentTimeMillis()
    stage.postValue(DownloadStage)

    // runRender catches its own exceptions, so the report below is sent after a failed download or
    // render too.
    viewModelScope.launch(Dispatchers.IO) {
      runRender()

      AdvanceStatistic
          .reportElementAction(
              AdvanceStatistic.ElementName.TEMPLATE_PREPARE_DONE,
              mapOf("consume" to (System.currentTimeMillis() - startCalendar).toString()))
    }
  }

  @CallSuper
  open suspend fun runRender() {

    withContext(Dispatchers.IO) {
      try {

        // Suspends until every file is in or one fails, so startRender runs only after a complete
        // download.
        downloadPlan()
        startRender()

      } catch (e: Exception) {

        // Uses postValue because this runs on an IO thread.
        error.postValue(e)
      }
    }
  }

  abstract fun startRender()

  abstract fun onRenderReset()

  /**
   * 获取统计用的页面名称
   */
  abstract fun getPageName() : String


  fun reset() {
    // These are setValue calls, so reset must be called on the main thread.
    stage.value = Idle
    uploadProgress.value = 0
    error.value = null
    onRenderReset()
  }


  fun reportEvent(cost: Long, element: String, action: String) {
    AdvanceStatistic.reportElementAction(
        element ,
        mapOf("sub_element_id" to subElementId,
            "page" to getPageName(),
            "content_id" to cost.toString(),
            "action" to action
        ))
  }

  /**
   * Brings the plan's remote files (music, materials, stock clips) into the plan cache before the
   * render, reporting the download progress.
   */
  private suspend fun downloadPlan() = suspendCancellableCoroutine<Unit> { continuation ->
    val plan = MoviePlanManager.instance.moviePlan.moviePlan
    // Music, materials and every paragraph resource go into one list; only http and https URLs are
    // kept, and repeats are dropped by URL, so a clip used in two paragraphs is fetched once.
    val items = (listOf(UrlItem(plan.music.uri, plan.music.etag)) +
        plan.materials.map { UrlItem(it.uri, it.etag) } +
        plan.paragraphs.flatMap { p -> p.resources.map { UrlItem(it.uri, it.etag) } })
        .filter { it.url.startsWith("http") }
        .distinctBy { it.url }
    tracker.download(items, object : DownloadListener {
      override fun onProgress(progress: Int) {
        downloadProgress.postValue(progress)
        // Resumes once at 100 percent; the isActive check stops a second resume, which would
        // throw, and skips it after cancellation.
        if (progress == 100 && continuation.isActive) continuation.resume(Unit)
      }

      override fun onError(exception: Exception) {
        // The error reaches the catch in runRender and is posted to error.
        if (continuation.isActive) continuation.resumeWithException(exception)
      }
    })
  }

  /** Stops what the render flow started: the material download and the engine's resources. */
  open suspend fun cleanupExport() {
    // Cancels the download first, then releases the engine only if initialize has run.
    tracker.cancel()
    if (this::renderFlow.isInitialized) renderFlow.release()
  }
}
