/*
 * Declares one callback per kind of render or preview message. Every method except onCancel
 * receives one of the entity or event types that ComponentHolder keeps for each plan type.
 * ComponentHolder stores its listener only as a WeakReference, so the holder alone does not keep
 * an implementer alive. Whatever implements this interface must be held somewhere else.
 */
package app.callbacks

import app.entity.BlitStatusEntity
import app.entity.ClearPipelineRenderEntity
import app.entity.CompleteEntity
import app.entity.ErrorMessageEntity
import app.entity.FramesInfosEntity
import app.entity.GetRenderTimeEntity
import app.entity.ModuleInfoEntity
import app.entity.PipelineRenderConfigEntity
import app.entity.PreprocessingProgressEntity
import app.entity.PreviewPausedEvent
import app.entity.PreviewPlayedEvent
import app.entity.PreviewSeekedEvent
import app.entity.PreviewStartedEvent
import app.entity.PreviewStoppedEvent
import app.entity.PreviewUpdateMusicEvent
import app.entity.PreviewUpdatedEvent
import app.entity.ResourcePathEntity
import app.entity.ResourceReleaseEntity
import app.entity.ReturnVideoDataEntity
import app.entity.SetupEffectPlanParamsEvent
import app.entity.TargetFrameRateEntity
import app.entity.TextureDataEntity
import app.entity.TextureSizeEntity

interface RenderListener {

    fun onTextureSize(data: TextureSizeEntity)
    fun onPreprocessingProgress(data: PreprocessingProgressEntity)
    fun onPreviewPlayed(data: PreviewPlayedEvent)
    fun onResourceRelease(data: ResourceReleaseEntity)
    /**
     * This is the only callback with no payload, so an implementer gets no plan type number with
     * it.
     */
    fun onCancel()
    fun onFramesInfos(data: FramesInfosEntity)
    fun onPreviewUpdated(data: PreviewUpdatedEvent)
    fun onPreviewPauseed(data: PreviewPausedEvent)
    fun onPreviewStarted(data: PreviewStartedEvent)
    fun onPreviewSeeked(data: PreviewSeekedEvent)
    fun onClearPipeline(data: ClearPipelineRenderEntity)
    fun onRenderTime(data: GetRenderTimeEntity)
    /**
     * It takes the same entity type as onTextureSize. ComponentHolder keeps two separate instances
     * of that type, textureSize and portraitMattingTextureSize.
     */
    fun onTextureSizeReady(data: TextureSizeEntity)
    /**
     * ComponentHolder likewise keeps two instances of this type, textureData and
     * portraitMattingTextureData.
     */
    fun onTextureData(data: TextureDataEntity)
    fun onTargetFrameRate(data: TargetFrameRateEntity)
    fun onSetupEffectPlanParams(data: SetupEffectPlanParamsEvent)
    fun onResourcePath(data: ResourcePathEntity)
    fun onMusicUpdated(data: PreviewUpdateMusicEvent)
    fun onPipelineConfig(data: PipelineRenderConfigEntity)
    fun onModuleInfo(data: ModuleInfoEntity)
    fun onComplete(data: CompleteEntity)
    fun onBlitStatus(data: BlitStatusEntity)
    fun onPreviewStoped(data: PreviewStoppedEvent)
    fun onErrorMessage(data: ErrorMessageEntity)
    fun onReturnVideoData(data: ReturnVideoDataEntity)
}
