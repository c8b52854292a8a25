/*
 * Connects a native rendering library to Kotlin listeners for three plans: Unity, export and
 * preview. The library is loaded and initPlatform runs when the object is first used. After that,
 * native code calls the private dgBestelUnityBridge_* methods by name. Each callback looks up a
 * ComponentHolder by componentType and checks that the holder's entity for that module has the
 * same type code. It then fills the entity from the arguments and passes it to the holder's weakly
 * held RenderListener. For request-style modules, it also reads fields back from the entity and
 * passes them to a matching external setup* function along with the same intPtr.
 */
package com.renbenix.bestel.bridge

import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import app.components.ComponentHolder
import app.bridge.BridgeInitializer
import app.bridge.BridgeStub
import app.bridge.PreviewWatermarkSender
import app.callbacks.RenderListener
import app.entity.ErrorMessageEntity
import app.codes.PlanType
import java.lang.ref.WeakReference

object BestelUnityBridge {
    /**
     * Kotlin runs init blocks and property initializers in textual order, so this block runs
     * before the controllers below are built. The library must be loaded before the external
     * initPlatform can bind. Both steps happen once per process, on first access to the object.
     */
    init {
        System.loadLibrary("bestel_unity_interface")
        initPlatform()
    }

    /**
     * The map is keyed by PlanType.type, so every componentType the native side sends must equal
     * one of these three codes, or getObject throws. The map is built once, so each lookup for a
     * key returns the same holder instance.
     */
    private val mDelegates by lazy { // 各个模块的代理, 使用延迟加载
        mapOf(
            PlanType.Unity.type to ComponentHolder(PlanType.Unity),
            PlanType.ExportPlan.type to ComponentHolder(PlanType.ExportPlan),
            PlanType.PreviewPlan.type to ComponentHolder(PlanType.PreviewPlan),
        )
    }

    /**
     * The controllers are created eagerly while the object is constructed. Each wraps the same
     * holder that the callbacks later fill, so a missing key fails during construction rather than
     * at the first callback.
     */
    val mCenterController: BridgeInitializer = BridgeInitializer(getObject(PlanType.Unity.type))
    val mExportController: BridgeStub = BridgeStub(getObject(PlanType.ExportPlan.type))
    val mPreviewController: PreviewWatermarkSender = PreviewWatermarkSender(getObject(PlanType.PreviewPlan.type))

    /**
     * 获得代理对象的方法.
     *
     * @param componentType 当前代理的类型.
     */
    private fun getObject(componentType: Int): ComponentHolder {
        // A miss logs and then throws IllegalStateException through error(). There is no fallback
        // holder, so an unknown componentType such as 99 aborts the calling method before any
        // listener is reached.
        return mDelegates[componentType] ?: run {
            val msg = "不应该"
            AppLog.error("UnityBridge", msg)
            error(msg)
        }
    }

    private fun onError(obj: ComponentHolder, componentType: Int, msg: String) {
        // The new RuntimeException is passed only so the log entry carries the current stack
        // trace.
        AppLog.error("UnityBridge", msg, RuntimeException())
        // A fresh ErrorMessageEntity is built here instead of reusing the holder's errorMessage
        // entity. If no listener is set, or its reference has been cleared, the notification is
        // skipped.
        obj.listener?.get()?.onErrorMessage(ErrorMessageEntity(componentType).apply {
            errorMessage = msg
        })
        // error() returns Nothing, so in every caller the code after the type check never runs on
        // a mismatch. The exception propagates out of the callback.
        error(msg) // 抛出错误
    }

    // 以下dgBestelUnityBridge_*方法由native层回调

    // 模块BasicUnityInfo
    private fun dgBestelUnityBridge_BasicBestelUnityModuleInfo(type: Int, componentType: Int, version: Int) {
        // Native code calls these methods by name, so renaming a dgBestelUnityBridge_* method or
        // changing its parameter list breaks that callback.
        AppLog.debug("UnityBridge", "BasicUnityInfo: $version")
        val obj = getObject(componentType)
        val entity = obj.moduleInfo

        // The type check runs before anything else. On a mismatch, onError throws and onModuleInfo
        // is never called.
        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // A version mismatch is only logged and reported to the crash reporter; it does not throw.
        // For example, native version 3 against entity version 2 gives one log line and one
        // report, and then onModuleInfo still fires.
        if (entity.version != version) { // 检查版本号
            AppLog.error("UnityError", "版本号不一致 UnityVersion:$version  当前: ${entity.version}")
            CrashReporter.reportException(IllegalStateException("UnityVersion:$version 当前: ${entity.version}"))
        }

        obj.listener?.get()?.onModuleInfo(entity)
    }

    // 模块BasicTextureSize
    private fun dgBestelUnityBridge_BasicTextureSize(
        intPtr: Long,
        type: Int,
        componentType: Int,
        planType: Int,
        moviePlanIndex: Int,
        moviePlanTag: String,
        url: String,
        tag: String,
    ) {
        val obj = getObject(componentType)
        val entity = obj.textureSize

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            // The size fields are zeroed before the listener runs. Whatever the listener writes
            // into the entity is what setupBasicTextureSize receives; with no live listener, the
            // native side gets zeros.
            name = url
            width = 0
            height = 0
            scale = 0f
            stride = 0
            channels = 0
        }

        // Three.发送
        obj.listener?.get()?.onTextureSizeReady(entity)
        // This call reads the entity after the listener has returned, so it must stay after the
        // notification. Arguments are positional: scale goes into the parameter named totalTime,
        // stride into isReady and channels into rotation. intPtr is passed back unchanged.
        setupBasicTextureSize(
            intPtr,
            entity.width,
            entity.height,
            entity.scale,
            entity.stride,
            entity.channels
        )
    }

    // 模块BasicTextureData
    private fun dgBestelUnityBridge_BasicTextureData(
        intPtr: Long,
        type: Int,
        componentType: Int,
        planType: Int,
        moviePlanIndex: Int,
        moviePlanTag: String,
        url: String,
        tag: String,
        texturePtr: Int,
        width: Int,
        height: Int,
        frameTime: Float,
        currentFrameIndex: Int
    ) {
        val obj = getObject(componentType)
        val entity = obj.textureData

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            // Every frame argument is copied into the reused entity before delivery, so the
            // listener sees only this call's values.
            this.planType = planType
            this.moviePlanIndex = moviePlanIndex
            this.moviePlanTag = moviePlanTag
            this.url = url
            this.tag = tag
            this.texturePtr = texturePtr
            this.width = width
            this.height = height
            this.frameTime = frameTime
            this.currentFrameIndex = currentFrameIndex
            // The size fields are reset before the listener runs, so a value left from an earlier
            // frame is never sent back. setupBasicTextureData receives them positionally as
            // isMirrorY, isUnpremult and isYUV.
            size.width = 0
            size.height = 0
            size.depth = 0
        }

        // Three.发送
        obj.listener?.get()?.onTextureData(entity)
        setupBasicTextureData(
            intPtr,
            entity.size.width,
            entity.size.height,
            entity.size.depth
        )
    }

    // 模块BasicPipelineRenderConfig
    private fun dgBestelUnityBridge_BasicPipelineRenderConfig(
        intPtr: Long,
        type: Int,
        componentType: Int,
        logLevel: Int,
        enableSaveJson: Int,
        enableSaveInOutTexture: Int,
        enableSaveRetainTexture: Int,
        enableSaveUpdateDataFrame: Int,
        enableOutputMirrorY: Int,
        enableReleaseObsoleteResources: Int,
        enableLowMemory: Int,
        enableReturnVideoDataBlitTexture2D: Int,
        enableSavingMp4: Int,
        enableAnalysisRenderPipeline: Int
    ) {
        val obj = getObject(componentType)
        val entity = obj.pipelineConfig

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            // Each of the eleven arguments is stored positionally into a differently named field,
            // from logLevel into renderWidth through enableAnalysisRenderPipeline into quality.
            // setupBasicPipelineRenderConfig below reads the same eleven fields in the same order,
            // so any value the listener leaves alone is echoed back to native unchanged.
            this.renderWidth = logLevel
            this.renderHeight = enableSaveJson
            this.bufferCount = enableSaveInOutTexture
            this.colorFormat = enableSaveRetainTexture
            this.depthFormat = enableSaveUpdateDataFrame
            this.sampleCount = enableOutputMirrorY
            this.msaaLevel = enableReleaseObsoleteResources
            this.flags = enableLowMemory
            this.priority = enableReturnVideoDataBlitTexture2D
            this.mode = enableSavingMp4
            this.quality = enableAnalysisRenderPipeline
        }

        // Three.发送
        obj.listener?.get()?.onPipelineConfig(entity)
        setupBasicPipelineRenderConfig(
            intPtr,
            entity.renderWidth,
            entity.renderHeight,
            entity.bufferCount,
            entity.colorFormat,
            entity.depthFormat,
            entity.sampleCount,
            entity.msaaLevel,
            entity.flags,
            entity.priority,
            entity.mode,
            entity.quality
        )
    }

    // 模块BasicFramesInfos
    private fun dgBestelUnityBridge_BasicFramesInfos(
        type: Int,
        componentType: Int,
        jsonStr: String,
    ) {
        // Only the type code is checked here; the holder's entity is then delivered without being
        // written to.
        val obj = getObject(componentType)
        val entity = obj.framesInfos

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onFramesInfos(entity)
    }

    // 模块Blit
    private fun dgBestelUnityBridge_Blit(
        eventID: Int,
    ) {
        // eventID is used directly as the holder key, so it must equal one of the three PlanType
        // codes. There is no type check and no entity; only onCancel is called on that holder's
        // listener.
        val obj = getObject(eventID)
        obj.listener?.get()?.onCancel()
    }

    // 模块PreviewUpdated
    private fun dgBestelUnityBridge_PreviewPreviewUpdated(
        type: Int,
        componentType: Int,
    ) {
        // From here through SetupEffectPlanParams, the preview lifecycle callbacks carry no
        // payload. Each one checks the type code and forwards its holder's entity to its own
        // listener method.
        val obj = getObject(componentType)
        val entity = obj.previewUpdated

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onPreviewUpdated(entity)
    }

    // 模块PreviewPauseed
    private fun dgBestelUnityBridge_PreviewPreviewPauseed(
        type: Int,
        componentType: Int,
    ) {
        // Same pattern as PreviewUpdated, using the previewPauseed entity and onPreviewPauseed.
        val obj = getObject(componentType)
        val entity = obj.previewPauseed

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onPreviewPauseed(entity)
    }

    // 模块PreviewSeeked
    private fun dgBestelUnityBridge_PreviewPreviewSeeked(
        type: Int,
        componentType: Int,
    ) {
        // Same pattern, using the previewSeeked entity and onPreviewSeeked; no seek position is
        // passed in.
        val obj = getObject(componentType)
        val entity = obj.previewSeeked

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onPreviewSeeked(entity)
    }

    // 模块PreviewStarted
    private fun dgBestelUnityBridge_PreviewPreviewStarted(
        type: Int,
        componentType: Int,
    ) {
        // Same pattern, using the previewStarted entity and onPreviewStarted.
        val obj = getObject(componentType)
        val entity = obj.previewStarted

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onPreviewStarted(entity)
    }

    // 模块PreviewPlayed
    private fun dgBestelUnityBridge_PreviewPreviewPlayed(
        type: Int,
        componentType: Int,
    ) {
        // Same pattern, using the previewPlayed entity and onPreviewPlayed.
        val obj = getObject(componentType)
        val entity = obj.previewPlayed

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onPreviewPlayed(entity)
    }

    // 模块PreviewStoped
    private fun dgBestelUnityBridge_PreviewPreviewStoped(
        type: Int,
        componentType: Int,
    ) {
        // Same pattern, using the previewStoped entity and onPreviewStoped.
        val obj = getObject(componentType)
        val entity = obj.previewStoped

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onPreviewStoped(entity)
    }

    // 模块UpdateMusic
    private fun dgBestelUnityBridge_PreviewUpdateMusiced(
        type: Int,
        componentType: Int,
    ) {
        // The method name ends in UpdateMusiced and the holder field is musicUpdated. Both must
        // keep these exact spellings for the lookup and delivery to work.
        val obj = getObject(componentType)
        val entity = obj.musicUpdated

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onMusicUpdated(entity)
    }

    // 模块SetupEffectPlanParams
    private fun dgBestelUnityBridge_PreviewSetupEffectPlanParamsed(
        type: Int,
        componentType: Int,
    ) {
        // Same pattern, using the setupEffectPlanParams entity and onSetupEffectPlanParams.
        val obj = getObject(componentType)
        val entity = obj.setupEffectPlanParams

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onSetupEffectPlanParams(entity)
    }

    // 模块BasicPreprocessingProgress
    private fun dgBestelUnityBridge_BasicPreprocessingProgress(
        type: Int,
        componentType: Int,
        frameIndex: Int,
        frameCount: Int,
    ) {
        // No native reply follows this callback; the entity is delivered only to the listener.
        val obj = getObject(componentType)
        val entity = obj.preprocessingProgress

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            // frameIndex and frameCount map to progress and total. For example, frame 30 of 120
            // yields progress 30 and total 120; any percentage is left to the listener.
            this.progress = frameIndex
            this.total = frameCount
        }

        // Three.发送
        obj.listener?.get()?.onPreprocessingProgress(entity)
    }

    // 模块BasicResourcePath
    private fun dgBestelUnityBridge_BasicResourcePath(
        intPtr: Long,
        type: Int,
        componentType: Int,
        planType: Int,
        moviePlanIndex: Int,
        moviePlanTag: String,
        uri: String,
        tag: String,
    ) {
        val obj = getObject(componentType)
        val entity = obj.resourcePath

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        entity.path = uri
        // fileName is reset before the listener runs, so the native side receives a file name only
        // if the listener supplies one on this call.
        entity.fileName = ""
        // Three.发送
        obj.listener?.get()?.onResourcePath(entity)
        // The native side receives fileName, not path. A listener that only reads path leaves
        // fileName as it was set above.
        setupBasicResourcePath(intPtr, entity.fileName)
    }

    // 模块BasicResourceRelease
    private fun dgBestelUnityBridge_BasicResourceRelease(
        type: Int,
        componentType: Int,
        planType: Int,
        moviePlanIndex: Int,
        moviePlanTag: String,
        url: String,
        tag: String,
        currentFrameIndex: Int
    ) {
        // Only url is stored, as resourceName, and nothing is sent back to native after delivery.
        val obj = getObject(componentType)
        val entity = obj.resourceRelease

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        entity.resourceName = url
        // Three.发送
        obj.listener?.get()?.onResourceRelease(entity)
    }

    // 模块ParameterPortraitMattingTextureSize
    private fun dgBestelUnityBridge_ParameterPortraitMattingTextureSize(
        intPtr: Long,
        type: Int,
        componentType: Int,
        planType: Int,
        moviePlanIndex: Int,
        moviePlanTag: String,
        url: String,
        tag: String,
    ) {
        // This follows the same sequence as BasicTextureSize, but delivery goes through
        // onTextureSize instead of onTextureSizeReady.
        val obj = getObject(componentType)
        val entity = obj.portraitMattingTextureSize

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            // Zeroed defaults let the listener fill in the matting texture size. Its values reach
            // setupParameterPortraitMattingTextureSize positionally, with scale, stride and
            // channels going into totalTime, isReady and rotation.
            name = url
            width = 0
            height = 0
            scale = 0f
            stride = 0
            channels = 0
        }

        // Three.发送
        obj.listener?.get()?.onTextureSize(entity)
        setupParameterPortraitMattingTextureSize(
            intPtr,
            entity.width,
            entity.height,
            entity.scale,
            entity.stride,
            entity.channels,
        )
    }

    // 模块ParameterPortraitMattingTextureData
    private fun dgBestelUnityBridge_ParameterPortraitMattingTextureData(
        intPtr: Long,
        type: Int,
        planType: Int,
        componentType: Int,
        moviePlanIndex: Int,
        moviePlanTag: String,
        url: String,
        tag: String,
        texturePtr: Int,
        width: Int,
        height: Int,
        frameTime: Float,
        currentFrameIndex: Int
    ) {
        // In this parameter list planType comes before componentType, unlike BasicTextureData. The
        // native caller's argument order has to follow this list.
        val obj = getObject(componentType)
        val entity = obj.portraitMattingTextureData

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            this.planType = planType
            this.moviePlanIndex = moviePlanIndex
            this.moviePlanTag = moviePlanTag
            this.url = url
            this.tag = tag
            this.texturePtr = texturePtr
            this.width = width
            this.height = height
            this.frameTime = frameTime
            this.currentFrameIndex = currentFrameIndex
            // The size fields are reset before delivery. Whatever the listener writes is passed to
            // setupParameterPortraitMattingTextureData as isMirrorY, isUnpremult and isYUV.
            size.width = 0
            size.height = 0
            size.depth = 0
        }

        // Three.发送
        obj.listener?.get()?.onTextureData(entity)
        setupParameterPortraitMattingTextureData(
            intPtr,
            entity.size.width,
            entity.size.height,
            entity.size.depth,
        )
    }

    // 模块PreviewGetRenderTime
    private fun dgBestelUnityBridge_PreviewGetRenderTime(
        intPtr: Long,
        type: Int,
        componentType: Int,
    ) {
        // The listener is expected to overwrite renderTime. If it does not, the native side
        // receives the -1f set before delivery.
        val obj = getObject(componentType)
        val entity = obj.renderTime

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        entity.renderTime = -1f

        // Three.发送
        obj.listener?.get()?.onRenderTime(entity)
        // renderTime is read after the listener call, so this step must stay after the
        // notification.
        setupPreviewGetRenderTime(
            intPtr,
            entity.renderTime
        )
    }

    // 模块BasicClearPipelineRender
    private fun dgBestelUnityBridge_BasicClearPipelineRender(
        type: Int,
        componentType: Int,
    ) {
        // This callback has no payload and no native reply; only the type check and delivery
        // happen.
        val obj = getObject(componentType)
        val entity = obj.clearPipeline

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onClearPipeline(entity)
    }

    // 模块TargetFrameRate
    private fun dgBestelUnityBridge_BasicTargetFrameRate(
        intPtr: Long,
        type: Int,
        componentType: Int,
        frameRate: Int,
    ) {
        // frameRate is kept in the entity's version field, and that same field is read back for
        // setupBasicTargetFrameRate. For example, 30 in returns 30 unless the listener changes it.
        val obj = getObject(componentType)
        val entity = obj.targetFrameRate

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        entity.version = frameRate
        // Three.发送
        obj.listener?.get()?.onTargetFrameRate(entity)
        setupBasicTargetFrameRate(
            intPtr,
            entity.version
        )
    }

    // 模块BasicBlitStatus
    private fun dgBestelUnityBridge_BasicBlitStatus(
        intPtr: Long,
        type: Int,
        componentType: Int,
    ) {
        // version starts at 0 before the listener runs and is passed to native as the rendered
        // argument.
        val obj = getObject(componentType)
        val entity = obj.blitStatus

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        entity.version = 0
        // Three.发送
        obj.listener?.get()?.onBlitStatus(entity)
        setupBasicBlitStatus(
            intPtr,
            entity.version
        )
    }

    // 模块BasicComplete
    private fun dgBestelUnityBridge_BasicComplete(
        type: Int,
        componentType: Int,
    ) {
        // Completion carries no data beyond the type code, which is checked before delivery.
        val obj = getObject(componentType)
        val entity = obj.complete

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Three.发送
        obj.listener?.get()?.onComplete(entity)
    }

    // 模块BasicReturnVideoData
    private fun dgBestelUnityBridge_BasicReturnVideoData(
        type: Int,
        componentType: Int,
        planType: Int,
        moviePlanIndex: Int,
        moviePlanTag: String,
        texturePtr: Int,
        width: Int,
        height: Int,
        frameIndex: Int,
        frameCount: Int
    ) {
        // Only the frame metadata and the texture handle are copied. No setup call follows, so
        // nothing the listener changes reaches native.
        val obj = getObject(componentType)
        val entity = obj.returnVideoData

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            this.planType = planType
            this.moviePlanIndex = moviePlanIndex
            this.moviePlanTag = moviePlanTag
            this.texturePtr = texturePtr
            this.width = width
            this.height = height
            this.frameIndex = frameIndex
            this.frameCount = frameCount
        }

        // Three.发送
        obj.listener?.get()?.onReturnVideoData(entity)
    }

    // 模块BasicErrorMessage
    private fun dgBestelUnityBridge_BasicErrorMessage(
        type: Int,
        componentType: Int,
        code: Int,
        msg: String,
    ) {
        // This path carries an error reported by the native side. Unlike onError, it does not
        // throw, so the callback returns normally after delivery.
        val obj = getObject(componentType)
        val entity = obj.errorMessage

        if (entity.type.type != type) {
            // 校对类型
            onError(obj, componentType, "entity的type不一致 ${entity.type} $type")
        }

        // Two.编辑内容
        with(entity) {
            // The error code is stored in version and the text in errorMessage.
            this.version = code
            this.errorMessage = msg
        }

        // Three.发送
        obj.listener?.get()?.onErrorMessage(entity)
    }

    /**
     * The external setup* functions reply to the native side for the matching request callbacks,
     * each taking back the intPtr received in that callback. They can bind only after the library
     * is loaded in the init block.
     */
    private external fun setupBasicTextureSize(
        intPtr: Long,
        width: Int,
        height: Int,
        totalTime: Float,
        isReady: Int,
        rotation: Int
    )

    private external fun setupBasicTextureData(
        intPtr: Long,
        isMirrorY: Int,
        isUnpremult: Int,
        isYUV: Int
    )

    private external fun setupBasicPipelineRenderConfig(
        intPtr: Long,
        logLevel: Int,
        enableSaveJson: Int,
        enableSaveInOutTexture: Int,
        enableSaveRetainTexture: Int,
        enableSaveUpdateDataFrame: Int,
        enableOutputMirrorY: Int,
        enableReleaseObsoleteResources: Int,
        enableLowMemory: Int,
        enableReturnVideoDataBlitTexture2D: Int,
        enableSavingMp4: Int,
        enableAnalysisRenderPipeline: Int,
    )

    /**
     * This sends the entity's fileName, which stays as reset by BasicResourcePath unless the
     * listener sets it.
     */
    private external fun setupBasicResourcePath(intPtr: Long, filePath: String)

    private external fun setupParameterPortraitMattingTextureSize(
        intPtr: Long,
        width: Int,
        height: Int,
        totalTime: Float,
        isReady: Int,
        rotation: Int
    )

    private external fun setupParameterPortraitMattingTextureData(
        intPtr: Long,
        isMirrorY: Int,
        isUnpremult: Int,
        isYUV: Int
    )

    /**
     * time carries either the listener's value or -1f.
     */
    private external fun setupPreviewGetRenderTime(intPtr: Long, time: Float)

    /**
     * frameRate comes from the targetFrameRate entity's version field.
     */
    private external fun setupBasicTargetFrameRate(intPtr: Long, frameRate: Int)

    /**
     * rendered comes from the blitStatus entity's version field, which is 0 unless the listener
     * sets it.
     */
    private external fun setupBasicBlitStatus(intPtr: Long, rendered: Int)

    /**
     * A null delegate clears the listener. Only a WeakReference is kept, so the caller must hold
     * its own strong reference; once the listener is collected, callbacks skip notification while
     * native replies still go out with their defaults.
     */
    private fun setupDelegate(componentType: PlanType, delegate: RenderListener?) {
        // 设置代理
        getObject(componentType.type).listener = delegate?.run { WeakReference(this) }
    }

    /**
     * Each public setter targets one plan's holder. Setting a listener again for the same plan
     * replaces the previous one.
     */
    fun setupCenterDelegate(delegate: RenderListener?) {
        setupDelegate(PlanType.Unity, delegate)
    }

    /**
     * This installs the listener for the export plan's holder, the same holder that
     * mExportController wraps.
     */
    fun setupExportDelegate(delegate: RenderListener?) {
        setupDelegate(PlanType.ExportPlan, delegate)
    }

    /**
     * This installs the listener for the preview plan's holder, the same holder that
     * mPreviewController wraps.
     */
    fun setupPreviewDelegate(delegate: RenderListener?) {
        setupDelegate(PlanType.PreviewPlan, delegate)
    }

    /**
     * This is called from the init block immediately after the library is loaded.
     */
    private external fun initPlatform()
}
