/*
 * Holds one process-wide SimpleCache in a media folder under the app's cache directory. It is
 * created on first use and evicts least recently used data once the size limit is passed.
 */
package video.cache

import app.common.AppContextHolder
import app.common.StorageDirs
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object CacheHolder {
    val cache = lazy {
        // at most 500 MB of cached media
        val evictor = LeastRecentlyUsedCacheEvictor(524288000L)
        SimpleCache(File(StorageDirs.cacheDir(), "media"), evictor, ExoDatabaseProvider(AppContextHolder.appContext))
    }
}
