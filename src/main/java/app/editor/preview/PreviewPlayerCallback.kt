/*
 * Adapts PreviewImpl.Listener events for the preview. Start, update, progress and error are
 * forwarded to optional lambdas, and each is skipped when its lambda is null. Stop, batch-done and
 * video-size events update the view model's previewPlayerMgr, while play, pause, seek and complete
 * are ignored.
 */
package app.editor.preview

import e.a.a.a.log.AppLog
import app.render.unity.PreviewImpl
import com.dormelia.salad.editor.render.preview.PreviewViewModel
import kotlin.math.max

class PreviewPlayerCallback(
    private val model: PreviewViewModel,
    private val onStart: (() -> Unit)?,
    private val onUpdate: (() -> Unit)?,
    private val onProgress: ((Float) -> Unit)?,
    private val onError: ((java.lang.Exception) -> Unit)?
) : PreviewImpl.Listener {

    override fun onError(e: java.lang.Exception) {
        onError?.invoke(e)
    }

    /**
     * This is music time minus the range start, clamped at zero. For example, a current time of
     * 3.5 with a start of 5 gives 0.
     */
    override val position: Float
        get() = model.previewPlayerMgr.run {
            max(0.0f, (musicPlayer.getCurrentTime() - timeRange.startTime).toFloat())
        }

    override fun onStart() {
        onStart?.invoke()
    }

    override fun onProgress(progress: Float) {
        onProgress?.invoke(progress)
    }

    override fun onStop() {
        model.previewPlayerMgr.apply {
            AppLog.debug("PlayerMgr", "onStoped")
            // onComplete is invoked and then cleared, so a later stop does not fire the same
            // completion again.
            stopped = true
            onComplete?.invoke()
            onComplete = null
        }
    }

    override fun onUpdate() {
        onUpdate?.invoke()
    }

    override fun onBatchDone() {
        model.previewPlayerMgr.apply {
            // The handlers are snapshotted into an array while blitLock is held, so removing from
            // blitHandlers inside the loop does not disturb iteration. A handler that returns
            // false or throws is logged as needed and dropped.
            blitLock.lock()
            val handlers = blitHandlers.toTypedArray()
            handlers.forEach {
                val needBlit = try {
                    it.shouldBlit()
                } catch (e: Exception) {
                    AppLog.error("PlayerMgr", "onBlit", e)
                    false
                }
                if (!needBlit) {
                    blitHandlers.remove(it)
                }
            }
            blitLock.unlock()
        }
    }

    override fun onPlay() {}

    override fun onPause() {}

    override fun onSeek() {}

    override fun onComplete() {}

    override fun onVideoSize(width: Int, height: Int) {
        model.previewPlayerMgr.onSizeChanged(width, height)
    }

}
