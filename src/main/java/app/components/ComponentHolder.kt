/*
 * Keeps, for one plan type, one instance of every entity and event type that RenderListener
 * callbacks receive. Each instance is built from planType.type on first access and reused
 * afterwards. Repeated reads of one property therefore always return the same object. Creation is
 * lazy, so a holder allocates only the objects that its callers actually read. The listener is
 * held separately and weakly.
 */
package app.components

import app.callbacks.RenderListener
import app.codes.PlanType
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
import java.lang.ref.WeakReference

class ComponentHolder(componentType: PlanType) {
    /**
     * This is fixed at construction, and every entity below receives its number; for example,
     * PlanType.PreviewPlan passes 3.
     */
    val planType: PlanType = componentType
    /**
     * It is null until a caller assigns it. Because the reference is weak, get() can return null
     * once the listener has been collected, even while this field is set.
     */
    var listener: WeakReference<RenderListener>? = null

    /**
     * Each lazy here uses Kotlin's default synchronized mode, so concurrent first reads still
     * create only one instance per property.
     */
    val moduleInfo by lazy { ModuleInfoEntity(planType.type)}
    val pipelineConfig by lazy { PipelineRenderConfigEntity(planType.type)}
    val targetFrameRate by lazy { TargetFrameRateEntity(planType.type)}
    val clearPipeline by lazy { ClearPipelineRenderEntity(planType.type)}
    val errorMessage by lazy { ErrorMessageEntity(planType.type)}
    val resourcePath by lazy { ResourcePathEntity(planType.type)}
    val framesInfos by lazy { FramesInfosEntity(planType.type)}
    val textureSize by lazy { TextureSizeEntity(planType.type)}
    val textureData by lazy { TextureDataEntity(planType.type)}
    val returnVideoData by lazy { ReturnVideoDataEntity(planType.type)}

    /**
     * The types built from here to the end are created the same way: one instance per holder,
     * carrying the same type number.
     */
    val complete by lazy { CompleteEntity(planType.type) }
    val resourceRelease by lazy { ResourceReleaseEntity(planType.type) }
    val blitStatus by lazy { BlitStatusEntity(planType.type) }
    val preprocessingProgress by lazy { PreprocessingProgressEntity(planType.type) }

    val previewStarted by lazy { PreviewStartedEvent(planType.type) }
    val previewStoped by lazy { PreviewStoppedEvent(planType.type) }
    val previewSeeked by lazy { PreviewSeekedEvent(planType.type) }
    val previewPlayed by lazy { PreviewPlayedEvent(planType.type) }
    val previewPauseed by lazy { PreviewPausedEvent(planType.type) }
    val previewUpdated by lazy { PreviewUpdatedEvent(planType.type) }
    val musicUpdated by lazy { PreviewUpdateMusicEvent(planType.type) }
    val renderTime by lazy { GetRenderTimeEntity(planType.type) }
    val setupEffectPlanParams by lazy { SetupEffectPlanParamsEvent(planType.type) }

    /**
     * These are separate instances of the types behind textureSize and textureData, so portrait
     * matting values never share an object with those two.
     */
    val portraitMattingTextureSize by lazy { TextureSizeEntity(planType.type) }
    val portraitMattingTextureData by lazy { TextureDataEntity(planType.type) }

}
