/*
 * A download failure whose message states that the given byte count of file space is lacking.
 */
package com.dormelia.salad.core.download

import com.dormelia.salad.core.exceptions.DownloadException

class NotFileSpaceException(url: String, size: Long)
    : DownloadException(url, "not $size bytes file space")
