/*
 * Response envelope like BaseResp but with a payload that may be null, so success and presence of
 * data are checked separately.
 */
package com.dormelia.salad.core.network

import com.dormelia.salad.core.exceptions.SaladException
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 *  base response
 */

@JsonClass(generateAdapter = true)
data class NullableResp<T>(
    val code: Int,
    val msg: String,
    val data: T?
) : Serializable {
    fun isSuccess(): Boolean {
        return code == 200
    }

    fun unWrapNotException(): T? {
        if (!isSuccess()) {
            return null
        }
        return data
    }

    fun unwrap(): T {
        // With code 200 and null data, unWrapNotException returns null, but unwrap throws
        // SaladException.
        if (!isSuccess() || data == null) {
            throw SaladException(msg, code, null)
        }
        return data
    }
}
