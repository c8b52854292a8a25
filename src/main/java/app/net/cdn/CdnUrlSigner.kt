/*
 * Adds a time-stamped MD5 auth_key to http(s) URLs, using the shared cdnKey held in the companion,
 * so every caller of instance.signUrl signs with the key last stored there.
 */
package app.net.cdn

import java.security.MessageDigest

/**
 * Signs CDN URLs with the key from the operation config, so the CDN serves them.
 *
 * The key arrives encrypted (OperationConfig.ts); its decryption is not part of this code base,
 * so decryptKey hands the value on unchanged.
 */
class CdnUrlSigner {

    fun decryptKey(ts: String): String = ts

    /**
     * Appends auth_key=<timestamp>-0-0-<md5(path-timestamp-0-0-key)>; without a key, or for a URL
     * without a path, the URL is returned as it is.
     */
    fun signUrl(url: String): String {
        // The volatile key is read once into a local, so the empty check and the hash always use
        // the same key.
        val key = cdnKey
        if (key.isEmpty() || !url.startsWith("http")) return url
        // The path runs from the first slash after the host up to any ? or #, so a host followed
        // by /v/a.mp4?x=1 gives /v/a.mp4. With no slash after the host there is no match, and the
        // URL is returned unsigned.
        val path = Regex("^https?://[^/]+(/[^?#]*)").find(url)?.groupValues?.get(1) ?: return url
        val timestamp = System.currentTimeMillis() / 1000
        val hash = md5("$path-$timestamp-0-0-$key")
        val separator = if (url.contains("?")) "&" else "?"
        return "$url${separator}auth_key=$timestamp-0-0-$hash"
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        val instance = CdnUrlSigner()

        @Volatile
        var cdnKey: String = ""
    }
}
