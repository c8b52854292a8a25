/*
 * Fills in a UrlItem's etag with a HEAD request to its tokenUrl, so the URL must be signed first.
 * An etag that is already set skips the request. Failures are logged and rethrown, which fails the
 * calling download attempt.
 */
package app.download

import app.config.AppConfig
import e.a.a.a.log.AppLog
import okhttp3.Request
import java.io.IOException

/**
 * 获取 etag 工具类
 */
class EtagFetcher {

    private val client = AppConfig.okHttpClient.value

    @Throws(IOException::class)
    fun fetchEtag(urlItem: UrlItem) {
        if (urlItem.etag.isNotEmpty()) return

        return try {
            val request = Request.Builder().url(urlItem.tokenUrl).head().build()
            var etag = client.newCall(request).execute().header("etag", "")
                ?: throw IllegalStateException("Not found etag header for ${urlItem.url}")
            // A leading quote marks a quoted etag, so the first and last characters are dropped:
            // "abc" becomes abc.
            if (etag.indexOf("\"") == 0) {
                etag = etag.substring(1, etag.length - 1)
            }
            urlItem.etag = etag
        } catch (e: Exception) {
            AppLog.error("EtagGetter", "get etag failed", e)
            throw e
        }
    }
}
