/*
 * A download failure whose message carries the response code as "code N".
 */
package com.dormelia.salad.core.download

import com.dormelia.salad.core.exceptions.DownloadException

class DownloadResponseFailedException(url: String, code: Int)
    : DownloadException(url, "code $code")
