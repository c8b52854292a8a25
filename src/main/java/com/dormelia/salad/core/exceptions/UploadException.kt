package com.dormelia.salad.core.exceptions

/**
 * An upload failure whose string argument becomes the exception message.
 */
class UploadException(err: String) : Exception(err) {
    // 上传失败
}
