package com.dormelia.salad.editor.render.preview

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dormelia.salad.core.exceptions.UploadException
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.dormelia.salad.editor.render.RenderFlowViewModel
import com.renbenix.bestel.bridge.BestelUnityBridge
import app.download.PreDownloadHolder
import e.a.a.a.log.AppLog
import advance.statistic.AdvanceStatistic
import app.common.CountryCodes
import app.common.SupportResolutions
import app.editor.model.VideoTrack
import app.render.compress.NoopProgressListener
import app.base.main.editor.render.PhotoCollector
import app.base.main.editor.render.PhotoUploader
import app.render.compress.VideoScaler
import app.editor.preview.ClipThumbnailCache
import app.editor.preview.PreviewPlayerCallback
import app.editor.preview.PreviewProgressObserver
import app.editor.preview.StartPreviewAction
import app.editor.preview.StartPreviewErrorHandler
import app.editor.preview.ThumbnailGenerator
import app.editor.preview.UnityMoviePlanSender
import app.base.main.editor.render.preview.videoTrackData
import app.codec.MoviePlanManager
import app.codec.MusicManager
import e.a.a.k.engine.EngineBase
import e.a.a.k.engine.PlayerImpl
import app.shared.utils.ext.toJsonValidated
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PreviewViewModel(application: Application) : RenderFlowViewModel(application) {

    override val pageName: String
        get() = "template_album_page"

    override fun createRenderFlow(): EngineBase = PlayerImpl()

    var updateCallback: (() -> Unit)? = null
    /** Invoked on the main thread once the movie plan has been prepared */
    var delayedUpdate: (() -> Unit)? = null

    lateinit var medias: List<MediaStoreMedia>
    private val videoScaler = VideoScaler()
    val thumbnailGenerator = ThumbnailGenerator()
    val clipThumbnailCache = ClipThumbnailCache()
    val previewPlayerMgr = PreviewPlayerMgr()

    private val mutableVideoTrack = MutableLiveData<VideoTrack?>(null)
    val videoTrack: LiveData<VideoTrack?> = mutableVideoTrack

    override fun onRenderReset() {
        // Make movie plan flow
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()
                try {
                    videoScaler.processItems(
                        medias.filter { it.isVideo }
                            .map { media ->
                                val scale = media.duration.let { if (it < 2f) 2f / it else 1f }
                                VideoScaler.ScaleItem(
                                    media.contentUri.toString(),
                                    media.cutFrom,
                                    media.cutTo,
                                    scale
                                )
                            },
                    ) { value -> uploadProgress.postValue((value * 0.3).toInt()) }
                } catch (e: Exception) {
                    throw UploadException("Scale down user video failed. $e")
                }

                val photoCollector = PhotoCollector()
                try {
                     photoCollector.collect(medias) { value ->
                         uploadProgress.postValue(30 + (value * 0.5).toInt())
                     }
                } catch (e: Exception) {
                    throw UploadException("Upload photos failed. $e")
                }
                reportEvent(System.currentTimeMillis() - startTime, "upload_time", "upload")

                val uploadStart = System.currentTimeMillis()
                val photoUploader = PhotoUploader()
                val (moviePlanResponse, error) = photoUploader.upload(
                    subElementId,
                    frameType,
                    photoCollector.photos
                ) { value ->
                    uploadProgress.postValue(value)
                }
                if (moviePlanResponse == null) {
                    throw UploadException("Make movie plan failed: $error")
                }
                reportEvent(System.currentTimeMillis() - uploadStart, "getplan_time", "getplan")

                // Every resource is tagged with the current scene group id before the plan is
                // handed to MoviePlanManager, so the tagging must stay ahead of loadSceneGroups.
                moviePlanResponse.moviePlan.paragraphs.forEach {
                    it.resources.forEach { resources ->
                        resources.sceneGroupId = this@PreviewViewModel.sceneGroup.id
                    }
                }
                MoviePlanManager.instance.loadSceneGroups(moviePlanResponse)
                // Preview always renders at 480P; only the orientation follows frameType.
                MoviePlanManager.instance.setResolution(
                    SupportResolutions.SUPPORT_480P.let {
                        if (CountryCodes.isHorizontal(frameType)) {
                            it.horizontal
                        } else {
                            it.vertical
                        }
                    }
                )
                prepareMoviePlan(moviePlanResponse)
            } catch (e: Exception) {
                // Any failure in the whole flow, including the UploadException wrappers, ends here
                // and is published on the main thread because error.value cannot be set from IO.
                withContext(Dispatchers.Main) {
                    error.value = e
                }
            }
        }
    }

    override fun prepareMoviePlan(response: MoviePlanResponse) {
        AppLog.debug("PreviewViewModel", "wait pre download")
        // The statistic is reported before waiting, so "page" and the time difference describe the
        // pre-download state at that moment, not after it completes.
        AdvanceStatistic.instance
            .reportElementAction(
                "pilfer_download_time",
                mapOf(
                    "sub_element_id" to subElementId,
                    "page" to if (PreDownloadHolder.finished) "Done" else "undone",
                    "content_id" to (PreDownloadHolder.endTime - PreDownloadHolder.startTime).toString(),
                    "action" to "download",
                )
            )
        // Blocks this IO thread until the pre-download latch is released; a null latch means there
        // is nothing to wait for. Clearing it afterwards makes later calls skip the wait.
        PreDownloadHolder.latch?.await()
        PreDownloadHolder.latch = null
        AppLog.debug("PreviewViewModel", "pre download done")

        super.prepareMoviePlan(response)

        // prepareMoviePlan runs on the IO coroutine from onRenderReset, so delayedUpdate is moved
        // to the main thread here.
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                delayedUpdate?.invoke()
            }
        }
    }

    override fun startRender() {
        AppLog.debug("PreviewViewModel", "onDownloadFinish")

        viewModelScope.launch {
            val manager = MoviePlanManager.instance
            // The music manager must be replaced before the player is prepared and the preview
            // starts, so playback uses the current plan's music.
            val plan = manager.mMoviePlan
            val musicPath = plan.moviePlan.music.path
            val musicLocalPath = manager.findLocalPath(musicPath)
            manager.musicManager = MusicManager(musicLocalPath)

            previewPlayerMgr.preparePlayer()

            AppLog.debug("PreviewViewModel", "startPreview")
            startPreview(
                onStart = StartPreviewAction(this@PreviewViewModel),
                onError = StartPreviewErrorHandler(this@PreviewViewModel),
                onProgress = PreviewProgressObserver(this@PreviewViewModel),
                send = UnityMoviePlanSender(this@PreviewViewModel)
            )
        }
    }

    suspend fun processScaleItem(scaleItem: VideoScaler.ScaleItem) {
        videoScaler.processItems(
            listOf(scaleItem),
            NoopProgressListener,
        )
        AppLog.debug("hsc", "视频截取变速：${scaleItem}")
    }

    fun updatePreview(uri: String, onUpdated: () -> Unit, onError: (Exception) -> Unit) {
        startPreview(
            onUpdated = onUpdated,
            onError = onError,
            send = {
                uri.let { key ->
                    val renderFlow = renderFlow
                    // Marks the decoder for this uri to decode again and drops pending texture
                    // uploads, so the preview does not show frames from before the update.
                    val player = (renderFlow as PlayerImpl).preview
                    //强制重新解码
                    player.decoder.getVideoDecoder(key)?.run {
                        needRedecode = true
                    }
                    player.decoder.textureUploader.clearPendingEvents()
                }
               BestelUnityBridge.mPreviewController.PreviewUpdate(it)
            })
    }

    /**
     * Every preview start installs a fresh callback on the player and points both bridge delegates
     * at its preview before the plan JSON is sent.
     */
    private fun startPreview(
        onStart: (() -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null,
        onProgress: ((Float) -> Unit)? = null,
        onUpdated: (() -> Unit)? = null,
        send: (String) -> Unit,
    ) {
        val observer = PreviewPlayerCallback(
            this,
            onStart,
            onUpdated,
            onProgress,
            onError
        )
        val renderFlow = renderFlow as PlayerImpl
        renderFlow.setup(observer)
        BestelUnityBridge.setupPreviewDelegate(renderFlow.preview)
        BestelUnityBridge.setupCenterDelegate(renderFlow.preview)

        // The movie plan is serialized at call time, so any changes made to MoviePlanManager
        // before this call are included.
        val json = MoviePlanManager.instance.moviePlan.toJsonValidated()
        send(json)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the preview and detaches the bridge delegates so they no longer point at this view
        // model's player after it is cleared.
        BestelUnityBridge.mPreviewController.PreviewStop()
        BestelUnityBridge.setupPreviewDelegate(null)
        BestelUnityBridge.setupCenterDelegate(null)
        previewPlayerMgr.stop()
    }

    fun refreshVideoTrack() {
        val data = MoviePlanManager.instance.videoTrackData(
            thumbnailGenerator.thumbPaths,
            frameType
        )
        // Posting only when the data differs avoids notifying observers with an equal track.
        if (videoTrack.value != data) {
            mutableVideoTrack.postValue(data)
        }
    }
}
