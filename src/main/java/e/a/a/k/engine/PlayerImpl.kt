package e.a.a.k.engine

import app.render.unity.PreviewImpl
import com.renbenix.bestel.bridge.BestelUnityBridge

/**
 * 预览
 */
internal class PlayerImpl : EngineBase() {
    val preview = PreviewImpl(this)

    /**
     * Frees decoders and clears the size cache held by this preview.
     */
    override fun release() {
        preview.apply {
            decoder.releaseAll()
            textureSizer.sizeCache.clear()
        }
    }

    /** Points the preview's callbacks at [observer] for the next preview run. */
    fun setup(observer: PreviewImpl.Listener) {
        preview.listener = observer
    }

    /** Holds the engine's preview on its current frame. */
    fun previewPause() {
        BestelUnityBridge.mPreviewController.PreviewPause()
    }
}
