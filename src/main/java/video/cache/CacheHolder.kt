package video.cache

import app.common.AppContextHolder
import app.common.StorageDirs
import e.m.a.b.f2.y.n_2
import e.m.a.b.f2.y.p_2
import e.m.a.b.t1.b
import java.io.File

object CacheHolder {
    /**
     * Lazy so the cache directory and database are opened once, on first playback, and shared by
     * every data source.
     */
    val cache = lazy {
        // at most 500 MB of cached media
        val evictor = n_2(524288000L)
        p_2(File(StorageDirs.getCacheDir(), "media"), evictor, b(AppContextHolder.getAppContext()))
    }
}
