/*
 * Builds ExoPlayer data sources that read media through the shared disk cache and fetch misses
 * over HTTP. The constructor builds one upstream factory with a bandwidth meter seeded for the
 * user's country. That meter also listens to HTTP transfers, so downloads refine its estimate.
 */
package video.cache

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Clock
import com.google.common.base.Ascii
import com.google.common.collect.ImmutableList
import java.util.Locale

class CacheDataSourceFactory(context: Context, userAgent: String?) : DataSource.Factory {
    private val sourceFactory = getCacheDataSourceFactory(context, userAgent)
    /**
     * Each call returns a new CacheDataSource over the one shared cache. Cached data is read
     * through FileDataSource; misses come from a fresh upstream source and are written back
     * through a CacheDataSink. The flags make a read wait while another reader holds the cached
     * span, and skip the cache for the rest of a request after a cache error.
     */
    override fun createDataSource(): DataSource {
        // cache writes are split into 5 MB fragments
        return CacheDataSource(
            CacheHolder.cache.value,
            sourceFactory.createDataSource(),
            FileDataSource(),
            CacheDataSink(CacheHolder.cache.value, 5242880L),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null
        )
    }

    private fun getCacheDataSourceFactory(context: Context, userAgent: String?): DefaultDataSourceFactory {
        val applicationContext = context.applicationContext
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val networkCountryIso = telephonyManager?.networkCountryIso
        // Uses the network's country, uppercased, so "us" becomes "US". With no telephony service
        // or an empty value, the default locale's country is used instead.
        val countryCode = if (networkCountryIso != null && !TextUtils.isEmpty(networkCountryIso)) {
            Ascii.toUpperCase(networkCountryIso)
        } else {
            Ascii.toUpperCase(Locale.getDefault().country)
        }
        val initBitrateEstimate = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_COUNTRY_GROUPS.get(countryCode)
        // An unknown country gives an empty list, so every network type falls back to index 2 of
        // its estimate table.
        val quality = if (initBitrateEstimate.isEmpty()) ImmutableList.of(2, 2, 2, 2, 2, 2) else initBitrateEstimate
        // keys are the player's network type codes, values the initial bitrate estimates
        val level = HashMap<Int, Long>(8)
        level[0] = 1000000L
        level[2] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_WIFI[quality[0]]
        level[3] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_2G[quality[1]]
        level[4] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_3G[quality[2]]
        level[5] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_4G[quality[3]]
        level[10] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_5G_NSA[quality[4]]
        level[9] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_5G_SA[quality[5]]
        // Key 7 reuses the Wi-Fi estimate, taken from the same quality[0] index as key 2.
        level[7] = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_WIFI[quality[0]]
        val bandwidthMeter = DefaultBandwidthMeter.Builder(applicationContext)
            .apply { level.forEach { (type, bitrate) -> setInitialBitrateEstimate(type, bitrate) } }
            .setSlidingWindowMaxWeight(2000).setClock(Clock.DEFAULT).setResetOnNetworkTypeChange(true).build()
        val builder = DefaultHttpDataSource.Factory().apply {
            setUserAgent(userAgent)
            setAllowCrossProtocolRedirects(true)
            // Connecting and reading each give up after 8 seconds, and redirects between HTTP and
            // HTTPS are followed.
            setConnectTimeoutMs(8000)
            setReadTimeoutMs(8000)
            setTransferListener(bandwidthMeter)
        }
        return DefaultDataSourceFactory(context, bandwidthMeter, builder)
    }
}
