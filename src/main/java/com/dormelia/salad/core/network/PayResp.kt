package com.dormelia.salad.core.network

import com.dormelia.salad.core.exceptions.SaladException
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Base class for the payment API response.
 *
 * @param code status code. 200 represents success, any other value represents failure.
 * @param msg readable message indicating success or failure; tips for user.
 * @param data raw data from the server.
 * @param T the data type of the server response.
 */
@JsonClass(generateAdapter = true)
data class PayResp<T>(
    @Json(name = "status") val code: Int,
    @Json(name = "message") val msg: String,
    val data: T?
) : Serializable {

    /**
     * Only status 200 counts as success; every other code, including other 2xx values, is a
     * failure.
     */
    fun isSuccess(): Boolean = code == 200

    /**
     * @return the [data] from the server, if exists. Otherwise, returns `null`.
     */
    fun unWrapNotException(): T? = if (isSuccess()) data else null

    /**
     * return the [data] from the server.
     *
     * @throws SaladException when [isSuccess] is false or [data] is null.
     */
    fun unwrap(): T {
        // A failure status throws with the server message and code, even if data is present.
        if (isSuccess().not()) throw SaladException(msg, code, null)

        // A successful response with null data also throws, so unwrap never returns null.
        return requireNotNull(data) { throw SaladException(msg, code, null) }
    }
}
