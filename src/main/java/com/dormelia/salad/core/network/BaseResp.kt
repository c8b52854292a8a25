/*
 * Generic response envelope whose payload is handed out only after checking that code equals 200.
 */
package com.dormelia.salad.core.network

import com.dormelia.salad.core.exceptions.SaladException
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 *  base response
 */

@JsonClass(generateAdapter = true)
data class BaseResp<T>(
    val code: Int,
    val msg: String,
    val data: T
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

    /**
     * Any code other than 200 raises SaladException carrying the server's msg and code.
     */
    fun unwrap(): T {
        if (!isSuccess()) {
            throw SaladException(msg, code, null)
        }
        return data
    }
}
