/*
 * The class is sealed, so a when over Success and Failure needs no else. Failure is an
 * ApiResult<Nothing>, which covariance lets stand for any ApiResult<T>.
 */
package app.salad.lib.common.result

/**
 * Result of a backend call: the decoded data, or the error that ended it.
 */
sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()

    class Failure(val exception: Throwable) : ApiResult<Nothing>()
}

/** Runs [block] with the data of a Success; returns this result for chaining. */
inline fun <T> ApiResult<T>.onSuccess(block: (T) -> Unit): ApiResult<T> {
    // The smart cast makes data reachable, and a Failure skips the block.
    if (this is ApiResult.Success) block(data)
    return this
}

/** Runs [block] with the error of a Failure; returns this result for chaining. */
inline fun <T> ApiResult<T>.onFailure(block: (Throwable) -> Unit): ApiResult<T> {
    if (this is ApiResult.Failure) block(exception)
    return this
}
