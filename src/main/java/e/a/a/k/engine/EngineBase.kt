/*
 * Base type for render engines, holding an optional Android context, the texture task record and a
 * release hook.
 */
package e.a.a.k.engine

import android.content.Context

/**
 * 渲染引擎
 */
abstract class EngineBase {

    data class TextureInfo(
        val texture: Int, val width: Int, val height: Int, val frameTime: Float, val uri: String
    )

    var context: Context? = null

    abstract fun release()
}
