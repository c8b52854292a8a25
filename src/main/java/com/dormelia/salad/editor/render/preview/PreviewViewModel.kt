/*
 * Drives the album template preview. On render reset it scales short user videos, collects photos
 * and uploads them to get a movie plan, then hands that plan to the base flow once pre-download
 * finishes. startRender loads the music, prepares the player and sends the plan JSON to the Unity
 * preview through startPreview, which updatePreview reuses to resend after a resource changes.
 * Plan state is shared through the MoviePlanManager singleton, and both preview paths cast the
 * render flow to the PlayerImpl created here. Thumbnail and track refreshes run on IO and publish
 * through videoTrack; onCleared detaches the bridge delegates and stops the player.
 */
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
import com.dormelia.salad.editor.data.UploadPlanRequest
import e.a.a.k.engine.EngineBase
import e.a.a.k.engine.PlayerImpl
import app.editor.preview.toJsonValidated
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PreviewViewModel(application: Application) : RenderFlowViewModel<EngineBase>(application) {

    override fun getPageName(): String = "template_album_page"

    /**
     * Must stay a PlayerImpl, because startPreview and updatePreview cast renderFlow to it and
     * would throw ClassCastException otherwise.
     */
    override fun createRenderFlow(): EngineBase = PlayerImpl()

    var updateCallback: (() -> Unit)? = null
    /** Invoked on the main thread once the movie plan has been prepared */
    var delayedUpdate: (() -> Unit)? = null

    /**
     * Must be assigned before onRenderReset runs. Reading it earlier throws
     * UninitializedPropertyAccessException, which the catch there turns into an error value.
     */
    lateinit var medias: List<MediaStoreMedia>
    private val videoScaler = VideoScaler()
    val thumbnailGenerator = ThumbnailGenerator()
    val clipThumbnailCache = ClipThumbnailCache()
    val previewPlayerMgr = PreviewPlayerMgr()

    /**
     * Written only through postValue, so refreshVideoTrack can run from an IO coroutine; outside
     * code sees the read-only videoTrack.
     */
    private val mutableVideoTrack = MutableLiveData<VideoTrack?>(null)
    val videoTrack: LiveData<VideoTrack?> = mutableVideoTrack

    override fun onRenderReset() {
        // Make movie plan flow
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()
                try {
                    // Progress is split into bands. If each listener reports 0 to 100, scaling
                    // fills 0–30 and photo collection fills 30–80, and then the upload posts its
                    // own values unchanged.
                    videoScaler.processItems(
                        medias.filter { it.isVideo }
                            .map { media ->
                                val scale = media.duration.let { if (it < 2f) 2f / it else 1f }
                                VideoScaler.ScaleItem(
                                    media.uri.toString(),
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
                // Measures scaling and collection together, since startTime was taken before both.
                reportEvent(System.currentTimeMillis() - startTime, "upload_time", "upload")

                val uploadStart = System.currentTimeMillis()
                val photoUploader = PhotoUploader()
                // upload returns a pair. A null response means failure, and the error part is used
                // only in the message.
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

                // Tags every resource with the current scene group id, so prepareProject can later
                // compare the edited group ids against the original ones.
                moviePlanResponse.moviePlan.paragraphs.forEach {
                    it.resources.forEach { resources ->
                        resources.sceneGroupId = this@PreviewViewModel.sceneGroup.id
                    }
                }
                MoviePlanManager.instance.loadSceneGroups(moviePlanResponse)
                // Resolution is fixed at 480p, taking the horizontal or vertical variant according
                // to the frame type.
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
                withContext(Dispatchers.Main) {
                    // error is assigned through value, which must happen on the main thread, hence
                    // the switch.
                    error.value = e
                }
            }
        }
    }

    override fun prepareMoviePlan(response: MoviePlanResponse) {
        AppLog.debug("PreviewViewModel", "wait pre download")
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
        // Blocks the calling thread until pre-download finishes; when called from onRenderReset
        // that is an IO thread. Clearing the latch afterwards lets later calls skip the wait.
        PreDownloadHolder.latch?.await()
        PreDownloadHolder.latch = null
        AppLog.debug("PreviewViewModel", "pre download done")

        super.prepareMoviePlan(response)

        // delayedUpdate runs only after super.prepareMoviePlan has returned.
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                delayedUpdate?.invoke()
            }
        }
    }

    override fun startRender() {
        AppLog.debug("PreviewViewModel", "onDownloadFinish")

        // viewModelScope uses the main dispatcher, so the music lookup and player preparation
        // happen there before the plan is sent.
        viewModelScope.launch {
            val manager = MoviePlanManager.instance
            val plan = manager.moviePlan
            val musicPath = plan.moviePlan.music.uri
            val musicLocalPath = manager.findLocalPath(musicPath)
            // The music manager is built from the local path that findLocalPath returns for the
            // plan's music uri.
            manager.musicMgr = MusicManager(musicLocalPath)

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

    /**
     * Scales a single clip without progress reporting, then logs the item.
     */
    suspend fun processScaleItem(scaleItem: VideoScaler.ScaleItem) {
        videoScaler.processItems(
            listOf(scaleItem),
            NoopProgressListener,
        )
        AppLog.debug("hsc", "视频截取变速：${scaleItem}")
    }

    fun updatePreview(uri: String, onUpdated: () -> Unit, onError: (Exception) -> Unit) {
        // Before resending, the send step marks the decoder for this uri to decode again, if one
        // exists, and clears pending texture events. It then pushes the plan JSON as an update
        // rather than as a fresh start.
        startPreview(
            onUpdated = onUpdated,
            onError = onError,
            send = {
                uri.let { key ->
                    val renderFlow = renderFlow
                    val player = (renderFlow as PlayerImpl).preview
                    //强制重新解码
                    player.decoder.videoDecoderPool.getVideoDecoder(key)?.run {
                        needRedecode = true
                    }
                    player.decoder.textureUploader.clearPendingEvents()
                }
               BestelUnityBridge.mPreviewController.PreviewUpdate(it)
            })
    }

    private fun startPreview(
        onStart: (() -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null,
        onProgress: ((Float) -> Unit)? = null,
        onUpdated: (() -> Unit)? = null,
        send: (String) -> Unit,
    ) {
        // Wraps the caller's handlers, with null for any not given, and is installed on the player
        // before the plan is sent.
        val observer = PreviewPlayerCallback(
            this,
            onStart,
            onUpdated,
            onProgress,
            onError
        )
        val renderFlow = renderFlow as PlayerImpl
        renderFlow.setup(observer)
        // Both bridge delegates point at the same preview object; onCleared resets them to null.
        BestelUnityBridge.setupPreviewDelegate(renderFlow.preview)
        BestelUnityBridge.setupCenterDelegate(renderFlow.preview)

        // The plan is serialized after setup, so send carries whatever plan the manager holds at
        // this moment.
        val json = MoviePlanManager.instance.moviePlan.toJsonValidated()
        send(json)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the Unity preview first, then detaches the delegates and stops the local player.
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
        // Posts only when the new track differs by equals from the current value, so observers are
        // not notified of an unchanged track.
        if (videoTrack.value != data) {
            mutableVideoTrack.postValue(data)
        }
    }

    val projectId: String
        get() = subElementId

    val templateId: String
        get() = template.id

    /** Width over height of the plan's output. */
    val ratio: Float
        get() = MoviePlanManager.instance.resolution.let { it.width.toFloat() / it.height }

    fun getOrientation(): String = frameType

    /** Thumbnails of the plan's scenes, then the track made of them. */
    fun refresh() {
        // Runs on IO. The track is rebuilt only after thumbnails exist, since it reads
        // thumbnailGenerator.thumbPaths.
        viewModelScope.launch(Dispatchers.IO) {
            thumbnailGenerator.generateThumbnails()
            refreshVideoTrack()
        }
    }

    /** Where each clip sits in the preview, for the clip and swap states. */
    fun prepare() {
        viewModelScope.launch(Dispatchers.IO) {
            clipThumbnailCache.buildClips()
        }
    }

    /** Re-sends the plan after the resource [uri] changed. */
    fun observeResource(uri: String, onStart: () -> Unit, onError: (Exception) -> Unit) =
        updatePreview(uri, onStart, onError)

    /**
     * Sends the plan as it stands after editing to the project, which the export then makes;
     * edited when a scene now holds media from outside its original scene groups.
     */
    suspend fun prepareProject(projectId: String) {
        val manager = MoviePlanManager.instance
        val originGroupIds = manager.originSceneGroups.map { it.groupId }
        val currentGroupIds = manager.moviePlan.moviePlan.paragraphs.flatMap { p -> p.resources.map { it.sceneGroupId } }
        try {
            // The flag is true when some resource's group id is not among the original groups. For
            // example, origins [a, b] with current [a, c] give true, while current [a, a] or an
            // empty plan gives false.
            editorService.uploadPlan(projectId, UploadPlanRequest(!originGroupIds.containsAll(currentGroupIds), manager.moviePlan.moviePlan))
        } catch (e: Exception) {
            // Upload failures are only logged, so the suspend call returns normally either way.
            AppLog.error("PreviewViewModel", "upload plan", e)
        }
    }
}
