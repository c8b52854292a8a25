package app.salad.lib.common.result

/**
 * Result of a backend call: the decoded data, or the error that ended it.
 */
sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()

    class Failure(val exception: Throwable) : ApiResult<Nothing>()
}
