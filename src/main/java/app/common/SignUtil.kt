/*
 * Builds a request signature: parameters become sorted key=value strings, which are concatenated,
 * MD5-hashed and optionally XOR-mixed with a key before hex encoding.
 */
package app.common

import e.a.a.a.log.AppLog
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Collections

object SignUtil {
    fun sign(params: Map<String, String>, signKey: String): String {
        val paramList = mutableListOf<String>()
        params.entries.forEach { paramList.add("${it.key}=${it.value}") }
        if (paramList.isNullOrEmpty()) {
            return ""
        }
        // Sorted by plain String order and joined with no separator, so {b=2, a=1} signs the text
        // a=1b=2.
        Collections.sort(paramList, StringComparator)
        val stringBuffer = StringBuffer()
        paramList.forEach { stringBuffer.append(it) }
        try {
            return digestWithKey(stringBuffer.toString(), signKey)
        } catch (e: UnsupportedEncodingException) {
            AppLog.error("hsc", "", e)
        }

        return ""
    }

    fun digestWithKey(paramString: String, key: String): String {
        val digest = try {
            val localMessageDigest = MessageDigest.getInstance("MD5")
            localMessageDigest.reset()
            localMessageDigest.update(paramString.toByteArray(Charset.forName("UTF-8")))
            localMessageDigest.digest()
        } catch (e: Exception) {
            AppLog.error("hsc", "md5出错", e)
            // On failure the digest is empty, so the returned string is empty too.
            ByteArray(0)
        }
        if (key.isNotEmpty()) {
            val keyBytes = key.toByteArray()
            val keyLenth = keyBytes.size
            val buf = StringBuffer()
            digest.withIndex().forEach {
                // Each digest byte is XORed with the key byte at its index modulo key length.
                val b = it.value.toInt() xor keyBytes[it.index % keyLenth].toInt()
                // toByte drops the sign extension so format prints two digits, e.g. 0x80 xor 0x61
                // gives e1 instead of ffffffe1.
                val num = String.format("%02x", b.toByte())
                buf.append(num)
            }
            return buf.toString()
        }
        val buf = StringBuilder()
        digest.forEach {
            val num = String.format("%02x", it)
            buf.append(num)
        }
        return buf.toString()
    }
}
