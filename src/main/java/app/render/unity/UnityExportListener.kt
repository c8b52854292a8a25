/*
 * Drives a video export from render engine callbacks. Texture requests, returned frames and
 * resource releases are queued as they arrive, and each onCancel call drains them: it decodes
 * sources into textures, encodes returned frames and releases resources. Size queries are answered
 * from sizeParser, and the pipeline config is overwritten with fixed values. Progress goes through
 * progressCallback as 0 to 10 during preprocessing and 10 to 100 while frames are encoded. Once
 * onComplete has set completed, the next onCancel finishes the encoder, frees the caches and
 * decoders, and calls onCompleteCallback.
 */
package app.render.unity

import e.a.a.a.log.AppLog
import app.entity.BlitStatusEntity
import app.entity.ClearPipelineRenderEntity
import app.entity.CompleteEntity
import app.entity.ErrorMessageEntity
import app.entity.FramesInfosEntity
import app.entity.PipelineRenderConfigEntity
import app.entity.PreprocessingProgressEntity
import app.entity.ResourcePathEntity
import app.entity.ResourceReleaseEntity
import app.entity.ReturnVideoDataEntity
import app.entity.TargetFrameRateEntity
import app.entity.TextureDataEntity
import app.entity.TextureSizeEntity
import app.codec.DecoderManager
import app.codec.EncoderManager
import app.codec.MetaCache
import app.codec.MoviePlanManager
import app.codec.PreCache
import e.a.a.k.engine.EngineBase
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt

class UnityExportListener(private val renderFlow: EngineBase) : BaseUnityListener() {
    var onCompleteCallback: (() -> Unit)? = null
    var errorCallback: ((Exception) -> Unit)? = null
    var progressCallback: ((Int) -> Unit)? = null
    /**
     * Divisor for encode progress. It stays 0 until a caller sets it.
     */
    var totalCount = 0
    /**
     * Volatile, so a value set by onComplete on one thread is seen by onCancel on another.
     * onCancel resets it after finishing.
     */
    @Volatile
    var completed = false
    /**
     * Shared by decoder and sizeParser. sizeParser also receives decoder.
     */
    private val exportState = PreCache()
    val decoder = DecoderManager(renderFlow, exportState)
    val sizeParser = MetaCache(renderFlow, exportState, decoder)
    val releaser = EncoderManager()
    private val pendingDecodes = ArrayList<EngineBase.TextureInfo>()
    private val pendingReturns = ArrayList<ReturnVideoDataEntity>()
    private val pendingReleases = ArrayList<String>()
    /**
     * Taken when adding to pendingDecodes and around the whole drain in onCancel. Additions to
     * pendingReturns and pendingReleases do not take it.
     */
    private val queueLock = ReentrantLock()

    override fun onPreprocessingProgress(entity: PreprocessingProgressEntity) {
        // Preprocessing fills the first 10 percent: progress 50 of total 100 gives 50/100*100*0.1
        // = 5. With total 0 and progress 0 the float division is NaN, on which roundToInt throws.
        val progress = (entity.progress.toFloat() / entity.total * 100 * 0.1).roundToInt()
        progressCallback?.invoke(progress)
    }

    override fun onResourceRelease(entity: ResourceReleaseEntity) {
        AppLog.verbose("Export", "unity release resource")
        // Only queued here. The release runs in the next onCancel, after that pass's decodes and
        // encodes.
        pendingReleases.add(entity.resourceName)
    }

    override fun onCancel() {
        super.onCancel()
        // Runs before any decodeUri call in this pass.
        decoder.captureEglContext()
        AppLog.debug("Export", "===========blit start=========")
        try {
            queueLock.lock()
            // Within one pass the order is decode, then encode, then release. A resource released
            // in this pass has therefore already been decoded for the requests queued before it.
            for (data in pendingDecodes) {
                val time = System.currentTimeMillis()
                decoder.decodeUri(
                    data.uri,
                    data.texture, data.width, data.height, data.frameTime
                )
                @Suppress("LocalVariableName")
                val cost_time = System.currentTimeMillis() - time
                val tipStr = "decode ${data.uri} ${data.frameTime}"
                // Decodes slower than 10 ms are logged as warnings, others at debug level.
                if (cost_time > 10L) {
                    AppLog.warn("Cost", "$tipStr $cost_time ms")
                } else {
                    AppLog.debug("Cost", "$tipStr $cost_time ms")
                }
            }
            for (data in pendingReturns) {
                // frameIndex is passed minus one, so frame 1 is encoded at index 0.
                releaser.encodeFrame(data.texturePtr, data.frameIndex - 1)
                // Encoding fills 10 to 100 percent: frame 45 of totalCount 90 gives 45/90*100*0.9
                // = 45, plus 10 is 55.
                val progress = (data.frameIndex.toFloat() / totalCount * 100 * 0.9).roundToInt()
                progressCallback?.invoke(progress + 10.0.roundToInt())
            }
            for ((i, data) in pendingReleases.withIndex()) {
                AppLog.verbose("Export", "Release $i $data")
                decoder.releaseUrl(data)
            }
            AppLog.verbose("Export", "clear")
            pendingDecodes.clear()
            pendingReturns.clear()
            pendingReleases.clear()
            // Not in a finally block. If a step above throws, the catch below releases the lock,
            // but the queues are not cleared.
            queueLock.unlock()
            // Checked after the queues are drained, so the frames queued in this pass are encoded
            // before releaser.finish runs.
            if (completed) {
                AppLog.verbose("Export", "Completed")
                releaser.finish()
                sizeParser.sizeCache.clear()
                decoder.releaseAll()
                onCompleteCallback?.invoke()
                // Reset so that a later pass does not finish again.
                completed = false
            }
        } catch (e: Exception) {
            // The lock may already be released if the failure came after the unlock above.
            if (queueLock.isHeldByCurrentThread) queueLock.unlock()
            AppLog.error("Export", "dgBlit", e)
            errorCallback?.invoke(RuntimeException(e))
        }
        AppLog.debug("Export", "===========blit end=========")
    }

    override fun onClearPipeline(entity: ClearPipelineRenderEntity) {
        AppLog.verbose("Export", "clear pipeline render")
    }

    override fun onTextureSizeReady(entity: TextureSizeEntity) {
        AppLog.verbose("Export", "texture size: ${entity.name}")
        val url = entity.name
        val size = try {
            sizeParser.getSize(url)
        } catch (e: Exception) {
            AppLog.error("Export", "Get texture size $url", e)
            null
        }
        // When the lookup throws or returns null, the entity is left unfilled.
        if (size == null) {
            AppLog.error("Export", "Got empty size $url")
            return
        }
        // Zero dimensions are only logged. The values are still written below.
        if (size.width == 0 || size.height == 0) {
            AppLog.error("Export", "Got empty size(${size.width}x${size.height}) $url")
        }

        // Only resources without a duration report whether they are already cached
        if (size.duration == 0f) {
            entity.stride = if (decoder.isCached(url)) 1 else 0
        } else {
            entity.stride = 0
        }

        entity.width = size.width
        entity.height = size.height
        // scale carries the duration reported by sizeParser.
        entity.scale = size.duration
        entity.channels = 0
    }

    override fun onTextureData(entity: TextureDataEntity) {
        // The reported size is always 1x1, whether or not a decode is queued.
        entity.size.run {
            width = 1
            height = 1
        }
        // Cached urls queue nothing. Other urls wait for the next onCancel to decode into
        // texturePtr.
        if (!decoder.isCached(entity.url)) {
            val data = EngineBase.TextureInfo(
                entity.texturePtr,
                entity.width,
                entity.height,
                entity.frameTime,
                entity.url
            )
            queueLock.lock()
            pendingDecodes.add(data)
            queueLock.unlock()
        }
    }

    override fun onTargetFrameRate(entity: TargetFrameRateEntity) {
        entity.version = -1
    }

    override fun onResourcePath(entity: ResourcePathEntity) {
        val path = MoviePlanManager.instance.findLocalPath(entity.path)
        // Without a local path, the engine's fileName is left as given.
        if (path != null) {
            entity.fileName = path
        }
    }

    override fun onPipelineConfig(entity: PipelineRenderConfigEntity) {
        // Calls super to install the crash handler, then overwrites the config with fixed values
        // whatever the engine sent.
        super.onPipelineConfig(entity)
        entity.apply {
            renderWidth = 0
            renderHeight = 0
            bufferCount = 0
            depthFormat = 0
            colorFormat = 0
            sampleCount = 1
            msaaLevel = 0
            flags = 0
            priority = 0
            mode = 0
            quality = 1
        }
    }

    override fun onComplete(entity: CompleteEntity) {
        AppLog.verbose("Export", "unity complete")
        // Only sets the flag. The completion work runs at the end of the next onCancel.
        completed = true
    }

    override fun onBlitStatus(entity: BlitStatusEntity) {
        // Pending releases are not counted. 1 means both the decode and return queues are empty,
        // and 0 means otherwise.
        val renderFinish = pendingDecodes.isEmpty() && pendingReturns.isEmpty()
        AppLog.verbose("Export", "unity get blit status renderFinish:$renderFinish")
        entity.version = if (renderFinish) 1 else 0
    }

    override fun onErrorMessage(entity: ErrorMessageEntity) {
        AppLog.error("Export", "dgBasicErrorMessage: code=${entity.version} msg=${entity.errorMessage}")
        // The message reaches errorCallback as the entity's toString inside a RuntimeException.
        errorCallback?.invoke(RuntimeException(entity.toString()))
    }

    override fun onReturnVideoData(entity: ReturnVideoDataEntity) {
        // A copy holding texturePtr, size and frameIndex is queued rather than the entity itself.
        val copy = ReturnVideoDataEntity(entity.componentType).apply {
            texturePtr = entity.texturePtr
            width = entity.width
            height = entity.height
            frameIndex = entity.frameIndex
        }
        var added = pendingReturns.add(copy)
        AppLog.verbose("Export", "unity return data: ${entity.frameIndex} add: $added")
    }

    override fun onFramesInfos(entity: FramesInfosEntity) {
    }


}
