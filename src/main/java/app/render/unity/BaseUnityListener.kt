/*
 * Provides a RenderListener base whose preview, module, texture size, timing, effect and music
 * callbacks do nothing, so subclasses override only the ones they need. Only onCancel and
 * onPipelineConfig do work. Each replaces the calling thread's uncaught exception handler with a
 * logging handler the first time it runs on a given instance, and logs the handler that was there
 * before.
 */
package app.render.unity

import androidx.annotation.CallSuper
import app.callbacks.RenderListener
import e.a.a.a.log.AppLog
import app.entity.GetRenderTimeEntity
import app.entity.ModuleInfoEntity
import app.entity.PipelineRenderConfigEntity
import app.entity.PreviewPausedEvent
import app.entity.PreviewPlayedEvent
import app.entity.PreviewSeekedEvent
import app.entity.PreviewStartedEvent
import app.entity.PreviewStoppedEvent
import app.entity.PreviewUpdateMusicEvent
import app.entity.PreviewUpdatedEvent
import app.entity.SetupEffectPlanParamsEvent
import app.entity.TextureSizeEntity

abstract class BaseUnityListener : RenderListener {
    /**
     * Set once onPipelineConfig has installed CrashLogHandlerFirst. The flag belongs to the
     * instance, so only the first thread to call on this listener gets the handler.
     */
    private var sHandlerInstalled = false
    /**
     * Set once onCancel has installed CrashLogHandlerSecond. Like the flag above it is per
     * instance, not per thread, so a later call from another thread installs nothing.
     */
    private var handlerInstalled = false

    /**
     * Subclasses that override this must call super, or the handler is never installed.
     */
    @CallSuper
    override fun onCancel() {
        if (!handlerInstalled) {
            val handler = Thread.currentThread().uncaughtExceptionHandler
            if (handler != null) {
                AppLog.debug("JYJY", "${Thread.currentThread().name} origin handler: $handler")
            }
            // The previous handler is only logged, not kept or called. From here on, uncaught
            // exceptions on this thread go to a handler that only logs.
            Thread.currentThread().setUncaughtExceptionHandler(CrashLogHandlerSecond)
            handlerInstalled = true
        }
    }

    @CallSuper
    override fun onPipelineConfig(entity: PipelineRenderConfigEntity) {
        if (!sHandlerInstalled) {
            val handler = Thread.currentThread().uncaughtExceptionHandler
            if (handler != null) {
                AppLog.debug("JYJY", "${Thread.currentThread()} origin handler: $handler")
            }
            // If onCancel first runs on this same thread, its handler replaces this one.
            Thread.currentThread().setUncaughtExceptionHandler(CrashLogHandlerFirst)
            sHandlerInstalled = true
        }
    }

    override fun onModuleInfo(entity: ModuleInfoEntity) {

    }

    override fun onTextureSize(entity: TextureSizeEntity) {

    }

    override fun onPreviewPlayed(entity: PreviewPlayedEvent) {

    }

    override fun onPreviewUpdated(entity: PreviewUpdatedEvent) {

    }

    override fun onPreviewPauseed(entity: PreviewPausedEvent) {

    }

    override fun onPreviewStarted(entity: PreviewStartedEvent) {

    }

    override fun onPreviewSeeked(entity: PreviewSeekedEvent) {

    }

    override fun onRenderTime(entity: GetRenderTimeEntity) {

    }

    override fun onSetupEffectPlanParams(entity: SetupEffectPlanParamsEvent) {

    }

    override fun onMusicUpdated(entity: PreviewUpdateMusicEvent) {

    }

    override fun onPreviewStoped(entity: PreviewStoppedEvent) {

    }
}
