/*
 * A GlideUrl that downloads tokenUrl but is cached under originUrl.
 */
package e.a.a.a.glide

import com.bumptech.glide.load.model.GlideUrl

class TokenGlideUrl(private val originUrl: String, tokenUrl: String) : GlideUrl(tokenUrl) {
    override fun getCacheKey(): String {
        return originUrl
    }
}
