/*
 * A download failure raised when the downloaded byte count differs from the expected one.
 */
package com.dormelia.salad.core.download

import com.dormelia.salad.core.exceptions.DownloadException

class DownloadCheckException(url: String, expect: Long, actual: Long)
    : DownloadException(url,"Downloaded $actual not equal $expect")
