package com.dormelia.salad.core.exceptions

/**
 * An exception with a fixed message stating that an export went beyond 60 seconds.
 */
class ExportTimeoutException : Exception("Export beyond 60s")
