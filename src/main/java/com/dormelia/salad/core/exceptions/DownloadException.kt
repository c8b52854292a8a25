/*
 * The base download failure, with its message built as "Download <url>, <msg>".
 */
package com.dormelia.salad.core.exceptions

open class DownloadException constructor(url: String, msg: String) :
    Exception("Download $url, $msg")
