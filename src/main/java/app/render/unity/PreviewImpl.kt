/*
 * Connects the Unity render engine's callbacks to a Listener and to a texture decoder. When Unity
 * asks for texture data, onTextureData queues a decode task under lock for each URL that is not
 * cached. onResourceRelease queues resource names. onCancel then empties both queues: it decodes
 * each task into its texture and releases each name. After that it reports any completion that
 * onComplete flagged, then signals that the batch is done. The other callbacks forward preview
 * lifecycle events to the listener or fill the request entity, such as size, path, render time or
 * pipeline config.
 */
package app.render.unity

import app.entity.BlitStatusEntity
import app.entity.ClearPipelineRenderEntity
import app.entity.CompleteEntity
import app.entity.ErrorMessageEntity
import app.entity.FramesInfosEntity
import app.entity.GetRenderTimeEntity
import app.entity.PipelineRenderConfigEntity
import app.entity.PreprocessingProgressEntity
import app.entity.PreviewPausedEvent
import app.entity.PreviewPlayedEvent
import app.entity.PreviewSeekedEvent
import app.entity.PreviewStartedEvent
import app.entity.PreviewStoppedEvent
import app.entity.PreviewUpdatedEvent
import app.entity.ResourcePathEntity
import app.entity.ResourceReleaseEntity
import app.entity.ReturnVideoDataEntity
import app.entity.TargetFrameRateEntity
import app.entity.TextureDataEntity
import app.entity.TextureSizeEntity
import e.a.a.a.log.AppLog
import app.codec.DecoderManager
import app.codec.MetaCache
import app.codec.MoviePlanManager
import app.codec.PreCache
import e.a.a.k.engine.EngineBase
import java.util.concurrent.locks.ReentrantLock

internal class PreviewImpl(val renderFlow: EngineBase) : BaseUnityListener() {
    /**
     * Passed to both decoder and textureSizer, so the two share one cache.
     */
    val preCache = PreCache()
    val decoder = DecoderManager(renderFlow, preCache)
    val textureSizer = MetaCache(renderFlow, preCache, decoder)
    /**
     * Decode tasks added by onTextureData and emptied by onCancel, both while holding lock.
     */
    val pendingDecodes = ArrayList<EngineBase.TextureInfo>()
    /**
     * Resource names added by onResourceRelease, then released and cleared in onCancel.
     */
    val pendingKeys = ArrayList<String>()
    val lock = ReentrantLock()
    var listener: Listener? = null
    /**
     * Set by onComplete and read by the next onCancel, which fires onComplete once and resets it;
     * volatile so a write from one thread is seen by another.
     */
    @Volatile var completed = false

    internal interface Listener {
        fun onStart()

        fun onPlay()

        fun onUpdate()

        fun onPause()

        fun onSeek()

        fun onStop()

        fun onProgress(progress: Float)

        fun onComplete()

        fun onError(ex: Exception)

        /**
         * Current render position, reported to Unity as the render time (capped at the movie duration)
         */
        val position: Float

        fun onVideoSize(width: Int, height: Int)

        fun onBatchDone()
    }

    override fun onPreprocessingProgress(entity: PreprocessingProgressEntity) {
        // Fraction of the total, for example 3 of 12 gives 0.25; a zero total gives NaN or
        // infinity under float division, and that value is passed on unchanged.
        val progress = entity.progress.toFloat() / entity.total.toFloat()
        listener?.onProgress(progress)
    }

    override fun onPreviewPlayed(entity: PreviewPlayedEvent) {
        AppLog.debug("PreviewImpl", "unity preview played")
        listener?.onPlay()
    }

    override fun onResourceRelease(entity: ResourceReleaseEntity) {
        pendingKeys.add(entity.resourceName)
    }

    override fun onCancel() {
        super.onCancel()

        decoder.captureEglContext()
        // Decode the queued textures and release the queued resources
        try {
            lock.lock()
            pendingDecodes.forEach {
                // Each decode is timed; above 10 ms it is logged as a warning, otherwise as debug.
                val start = System.currentTimeMillis()
                decoder.decodeUri(it.uri, it.texture, it.width, it.height, it.frameTime)
                val cost = System.currentTimeMillis() - start

                val title = "decode ${it.uri} ${it.frameTime}"
                if (cost > 10) {
                    AppLog.warn("Cost", "$title $cost ms")
                } else {
                    AppLog.debug("Cost", "$title $cost ms")
                }
            }
            pendingKeys.forEach {
                decoder.releaseUrl(it)
            }
            // The clears only run when every decode and release succeeded; if one throws, both
            // queues keep all entries for the next onCancel, including tasks already decoded.
            pendingDecodes.clear()
            pendingKeys.clear()
        } catch (e: Exception) {
            AppLog.error("PreviewImpl", "unity dgBlit", e)
            // Any failing decode or release is reported as a single onError, and finally still
            // unlocks.
            listener?.onError(RuntimeException(e))
        } finally {
            lock.unlock()
        }

        // Checked after the queues are emptied, so completion is reported only once the batch that
        // follows onComplete has been handled or has failed.
        if (completed) {
            listener?.onComplete()
            completed = false
        }
        // Fires on every onCancel, including after an error.
        listener?.onBatchDone()
    }

    override fun onPreviewUpdated(entity: PreviewUpdatedEvent) {
        AppLog.debug("PreviewImpl", "unity preview updated")
        listener?.onUpdate()
    }

    override fun onPreviewPauseed(entity: PreviewPausedEvent) {
        AppLog.debug("PreviewImpl", "unity preview pauseed")
        listener?.onPause()
    }

    override fun onPreviewStarted(entity: PreviewStartedEvent) {
        AppLog.debug("PreviewImpl", "unity preViewStarted ${entity.type}")
        listener?.onStart()
    }

    override fun onPreviewSeeked(entity: PreviewSeekedEvent) {
        AppLog.debug("PreviewImpl", "unity preview seeked")
        listener?.onSeek()
    }

    override fun onRenderTime(entity: GetRenderTimeEntity) {
        // With no listener the position is 0.
        val progress = listener?.position ?: 0f
        val duration = MoviePlanManager.instance.duration
        // Clamped to the plan duration: position 12.5 with duration 10 reports 10.0, and position
        // 4 reports 4.0.
        entity.renderTime = if (progress > duration) {
            duration.toFloat()
        } else {
            progress
        }
    }

    override fun onTextureSizeReady(entity: TextureSizeEntity) {
        val url = entity.name
        var size: MetaCache.Meta? = null
        // A lookup that throws is logged and then handled like a null size.
        try {
            size = textureSizer.getSize(url)
        } catch (ex: Exception) {
            AppLog.error("PreviewImpl", "Get texture size $url", ex)
        }

        if (size == null) {
            AppLog.error("PreviewImpl", "Got empty size $url")
            return
        }

        // Zero dimensions are only logged; the zero values are still written to the entity below.
        if (size.width == 0 || size.height == 0) {
            AppLog.error("PreviewImpl", "Got empty size(${size.width}x${size.height}) $url")
        }

        // Zero duration and cached gives stride 1, zero duration and not cached gives 0, and any
        // nonzero duration gives 0.
        if (size.duration == 0f) {
            val cached = decoder.isCached(url)
            entity.stride = if (cached) 1 else 0
        } else {
            entity.stride = 0
        }
        entity.width = size.width
        entity.height = size.height
        // scale receives the duration from the size lookup.
        entity.scale = size.duration
        entity.channels = 0
    }

    override fun onTextureData(entity: TextureDataEntity) {
        // The size written back is always 1x1, whatever the texture's real size.
        val size = entity.size
        size.width = 1
        size.height = 1

        // A cached URL queues nothing; any other URL becomes a task that the next onCancel decodes
        // into texturePtr.
        if (!decoder.isCached(entity.url)) {
            val task = EngineBase.TextureInfo(entity.texturePtr, entity.width, entity.height, entity.frameTime, entity.url)
            lock.lock()
            pendingDecodes.add(task)
            lock.unlock()
        }
    }

    override fun onTargetFrameRate(entity: TargetFrameRateEntity) {
        entity.version = -1
    }

    override fun onResourcePath(entity: ResourcePathEntity) {
        val path = MoviePlanManager.instance.findLocalPath(entity.path)
        // An empty path is logged but still assigned; only null leaves fileName unchanged.
        if (path == null || path.isEmpty()) {
            AppLog.error("PreviewImpl", "${entity.path} empty path")
        }
        if (path != null) {
            entity.fileName = path
        }
    }

    override fun onPipelineConfig(entity: PipelineRenderConfigEntity) {
        super.onPipelineConfig(entity)
        entity.renderWidth = 0
        entity.renderHeight = 0
        entity.bufferCount = 0
        entity.depthFormat = 0
        entity.colorFormat = 0
        entity.sampleCount = 0
        entity.msaaLevel = 0
        entity.flags = 0
        entity.priority = 0
        entity.mode = 0
        entity.quality = 1
    }

    override fun onComplete(entity: CompleteEntity) {
        AppLog.debug("PreviewImpl", "unity complete")
        // Only sets the flag; listener.onComplete fires during the next onCancel.
        completed = true
    }

    override fun onBlitStatus(entity: BlitStatusEntity) {
        // Reports 1 when no decodes are pending and 0 otherwise.
        entity.version = if (pendingDecodes.isEmpty()) 1 else 0
    }

    override fun onPreviewStoped(entity: PreviewStoppedEvent) {
        AppLog.debug("PreviewImpl", "unity preview stoped")
        listener?.onStop()
    }

    override fun onErrorMessage(entity: ErrorMessageEntity) {
        AppLog.error("PreviewImpl", "unity dgBasicErrorMessage: code=${entity.version} msg=${entity.errorMessage}")
        // The entity's toString becomes the exception message.
        listener?.onError(RuntimeException(entity.toString()))
    }

    override fun onReturnVideoData(entity: ReturnVideoDataEntity) {
        AppLog.debug("PreviewImpl", "unity return video ${entity.frameIndex}/${entity.frameCount}")
        listener?.onVideoSize(entity.width, entity.height)
    }

    override fun onFramesInfos(entity: FramesInfosEntity) {}

    override fun onClearPipeline(entity: ClearPipelineRenderEntity) {}
}
