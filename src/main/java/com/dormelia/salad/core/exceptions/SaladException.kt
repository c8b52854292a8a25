package com.dormelia.salad.core.exceptions

/**
 * An unchecked exception that exposes its message, an error code defaulting to -1, and an optional
 * cause.
 */
class SaladException(val msg: String, val errCode: Int = -1, cause: Throwable? = null) : RuntimeException(msg, cause)
