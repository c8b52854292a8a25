package e.a.a.k.engine

import app.render.unity.PreviewImpl

/**
 * 预览
 */
internal class PlayerImpl : EngineBase() {
    private val preview = PreviewImpl(this)

    /**
     * Frees decoders and clears the size cache held by this preview.
     */
    override fun release() {
        preview.apply {
            decoder.releaseAll()
            textureSizer.sizeCache.clear()
        }
    }
}
