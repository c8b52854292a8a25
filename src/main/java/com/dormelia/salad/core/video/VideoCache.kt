/*
 * Signs each non-empty url through CdnUrlSigner's shared instance on every call. This object keeps
 * no state and writes no files.
 */
package com.dormelia.salad.core.video

import app.net.cdn.CdnUrlSigner

/**
 * Where a home banner video is played from. Videos stream through ListExoPlayer's shared media
 * cache (video.cache.CacheHolder), so the playable address is the signed CDN url; an empty url
 * (an ad without video) stays empty.
 */
object VideoCache {
    fun getCachePath(url: String): String {
        return if (url.isEmpty()) "" else CdnUrlSigner.instance.signUrl(url)
    }
}
