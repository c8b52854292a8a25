package video.cache

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.common.CountryCodes
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import e.m.a.b.f2.j
import e.m.a.b.f2.m_2
import e.m.a.b.f2.o_2
import e.m.a.b.f2.p_2
import e.m.a.b.g2.h
import e.m.b.b.z
import java.util.Locale

/**
 * Each data source built here reads through the shared media cache and fetches misses over the
 * network with a bandwidth-aware upstream.
 */
class CacheDataSourceFactory(context: Context, userAgent: String?) : j.a_2 {
    private val sourceFactory = getCacheDataSourceFactory(context, userAgent)
    override fun a(): j {
        // cache writes are split into 5 MB fragments
        return CacheDataSource(
            CacheHolder.cache.value,
            sourceFactory.a(),
            FileDataSource(),
            CacheDataSink(CacheHolder.cache.value, 5242880L),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null
        )
    }

    /**
     * Builds the upstream factory once per instance; the country code picks initial bandwidth
     * estimates before any real measurement exists.
     */
    private fun getCacheDataSourceFactory(context: Context, userAgent: String?): o_2 {
        val applicationContext = context.applicationContext
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val networkCountryIso = telephonyManager?.networkCountryIso
        // An empty or missing network country falls back to the device locale's country, so
        // SIM-less devices still get a code.
        val countryCode = if (networkCountryIso != null && !TextUtils.isEmpty(networkCountryIso)) {
            CountryCodes.normalize(networkCountryIso)
        } else {
            CountryCodes.normalize(Locale.getDefault().country)
        }
        val initBitrateEstimate = m_2.n.get_2(countryCode)
        // With no entry for the country, index 2 is used for every network type.
        val quality = if (initBitrateEstimate.isEmpty()) z.of(2, 2, 2, 2, 2, 2) else initBitrateEstimate
        // keys are the player's network type codes, values the initial bitrate estimates
        val level = HashMap<Int, Long>(8)
        // Type 0 gets a fixed 1,000,000 estimate; type 7 reuses the same table and index as type
        // 2.
        level[0] = 1000000L
        level[2] = m_2.o[quality[0]]
        level[3] = m_2.p[quality[1]]
        level[4] = m_2.q[quality[2]]
        level[5] = m_2.r[quality[3]]
        level[10] = m_2.s[quality[4]]
        level[9] = m_2.t[quality[5]]
        level[7] = m_2.o[quality[0]]
        // The meter is shared by the HTTP builder and the returned factory, so both feed the same
        // estimate.
        val bandwidthMeter = m_2(applicationContext, level, 2000, h.a, true)
        val builder = p_2.b().apply {
            c = userAgent
            f = true
            // Connect and read timeouts are both 8000 ms.
            d = 8000
            e = 8000
            b = bandwidthMeter
        }
        return o_2(context, bandwidthMeter, builder)
    }
}
