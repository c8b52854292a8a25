package app.shared.core.common.util

import java.security.MessageDigest

/** The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
